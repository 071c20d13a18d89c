/*
 * Copies an array into a new, larger or smaller one; used must not exceed either length, or
 * arraycopy throws.
 */
package tc.tangcha.library.core.util;

/**
 * Array helpers.
 */
public final class ArrayUtils
{
	/**
	 * A new array of newLength holding the first used items of array.
	 */
	public static byte[] resize(byte[] array, int used, int newLength)
	{
		byte[] result = new byte[newLength];
		// resize(a, 3, 8) copies three items and leaves five zeros.
		System.arraycopy(array, 0, result, 0, used);
		return result;
	}

	public static char[] resize(char[] array, int used, int newLength)
	{
		char[] result = new char[newLength];
		System.arraycopy(array, 0, result, 0, used);
		return result;
	}
}
