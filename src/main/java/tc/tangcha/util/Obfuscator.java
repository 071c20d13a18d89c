/*
 * Loads the native library when the class initializes, exposing one native routine over a char
 * array.
 */
package tc.tangcha.util;

public final class Obfuscator {
	static {
		System.loadLibrary("obfuscator");
	}

	public static native void obfuscate(char[] chars, int charsCount);
}
