/*
 * Small string helpers; areEqual never throws on null arguments.
 */
package tc.tangcha.library.base.util;

/**
 * String helpers.
 */
public final class StringUtil
{
		/**
		 * Null-safe equality: two nulls are equal.
		 */
		public static boolean areEqual(String a, String b)
		{
				return a == null ? b == null : a.equals(b);
		}
}
