package tc.tangcha.library.core.type;

/**
 * Where the data of a request lies.
 */
public enum RequestType {
	/** A run of bytes inside a file. */
	FILE
}
