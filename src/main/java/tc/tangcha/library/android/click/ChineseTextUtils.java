/*
 * Character tests for Chinese and Latin text, plus conversion between simplified and traditional
 * script through two lazily built TextSegmenter instances. The String methods copy the text into a
 * char array and pass it to the array methods. All four conversion methods are static
 * synchronized, so they share the class lock, and each converter is created on its first use.
 */
package tc.tangcha.library.android.click;

import tc.tangcha.library.text.segment.TextSegmenter;

public final class ChineseTextUtils {

	/**
	 * Public, so other code can install a converter; while a field is null, the first conversion
	 * call creates it.
	 */
	public static TextSegmenter simplifiedToTraditional;
	public static TextSegmenter traditionalToSimplified;

	/**
	 * Converts traditional to simplified script; the conversion runs on a copy of the string.
	 */
	public static synchronized String toSimplified(String text) {
		char chars[] = text.toCharArray();
		toSimplified(chars, 0, chars.length);
		return String.valueOf(chars);
	}

	/**
	 * True for any char from U+3400 through U+FAD9, the whole span between those ends included,
	 * and for U+2022, the bullet.
	 */
	public static boolean isCjkChar(char c) {
		return c >= '\u3400' && c <= '\uFAD9' || c == '\u2022';
	}

	public static synchronized char[] toSimplified(char chars[], int offset, int length) {
		if (traditionalToSimplified == null)
			traditionalToSimplified = TextSegmenter.create(1);
		return traditionalToSimplified.convert(chars, offset, length);
	}

	public static synchronized String toTraditional(String text) {
		char chars[] = text.toCharArray();
		toTraditional(chars, 0, chars.length);
		return String.valueOf(chars);
	}

	/**
	 * Accepts the ideographic, fullwidth and halfwidth commas and the fullwidth colon, semicolon
	 * and exclamation mark; full stops are not separators here, unlike in isFullWidthPunctuation.
	 */
	public static boolean isSeparator(char c) {
		return c == '\u3001' || c == '\uFF0C' || c == '\uFF64' || c == '\uFF1A'
				|| c == '\uFF1B' || c == '\uFF01';
	}

	public static synchronized char[] toTraditional(char chars[], int offset,
			int length) {
		if (simplifiedToTraditional == null)
			simplifiedToTraditional = TextSegmenter.create(0);
		return simplifiedToTraditional.convert(chars, offset, length);
	}

	/**
	 * Covers 0x21 through 0xFF: space and control chars fail, while Latin-1 letters such as U+00E9
	 * pass.
	 */
	public static boolean isAsciiPrintable(char c) {
		return c >= '!' && c <= '\377';
	}

	/**
	 * A char that belongs to a word of Latin text (the same range as isAsciiPrintable).
	 */
	public static boolean isWordChar(char c) {
		return isAsciiPrintable(c);
	}

	/**
	 * Any char outside 0x21 to 0xFF breaks a word, space and every CJK char included.
	 */
	public static boolean isBreakChar(char c) {
		return !isWordChar(c);
	}

	public static boolean isFullWidthPunctuation(char c) {
		return c == '\uFF0C' || c == '\u3001' || c == '\u3002' || c == '\uFF61'
				|| c == '\uFF64' || c == '\uFF0E' || c == '\uFF1A'
				|| c == '\uFF1B';
	}
}
