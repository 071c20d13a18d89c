package tc.tangcha.book.service;

/**
 * Enumeration of the possible sources of errors.
 */
public enum ErrorType {
	/**
	 * The ordinal is sent as the ERROR extra, so reordering changes the values receivers get.
	 */
	Connection, 
	Playback, 
	InvalidPlayable
}
