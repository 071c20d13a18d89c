package tc.tangcha.library.android.click;

import tc.tangcha.library.text.segment.TextSegmenter;

public final class ChineseTextUtils {

	public static TextSegmenter primarySegmenter;
	public static TextSegmenter secondarySegmenter;

	/**
	 * Converts with segmenter instance 1; the conversion runs on a copy of the string.
	 */
	public static synchronized String convert(String s) {
		char ac[] = s.toCharArray();
		convertChars(ac, 0, ac.length);
		return String.valueOf(ac);
	}

	public static boolean isCjkChar(char c) {
		// Any char from U+3400 to U+FAD9, which also takes in every block between them, plus
		// U+2022.
		return c >= '\u3400' && c <= '\uFAD9' || c == '\u2022';
	}

	/**
	 * Each segmenter is created on first use. The methods are synchronized, so one instance is
	 * built and shared.
	 */
	public static synchronized char[] convertChars(char ac[], int i, int j) {
		if (secondarySegmenter == null)
			secondarySegmenter = TextSegmenter.create(1);
		return secondarySegmenter.convert(ac, i, j);
	}

	public static synchronized String convertAlternate(String s) {
		char ac[] = s.toCharArray();
		convertCharsAlternate(ac, 0, ac.length);
		return String.valueOf(ac);
	}

	public static boolean isSeparator(char c) {
		return c == '\u3001' || c == '\uFF0C' || c == '\uFF64' || c == '\uFF1A'
				|| c == '\uFF1B' || c == '\uFF01';
	}

	public static synchronized char[] convertCharsAlternate(char ac[], int i,
			int j) {
		if (primarySegmenter == null)
			primarySegmenter = TextSegmenter.create(0);
		return primarySegmenter.convert(ac, i, j);
	}

	public static boolean isAsciiPrintable(char c) {
		// Runs from '!' through U+00FF, so space and control chars are excluded and Latin-1 chars
		// are included.
		return c >= '!' && c <= '\377';
	}

	/**
	 * A char that belongs to a word of Latin text (the same range as isAsciiPrintable).
	 */
	public static boolean isWordChar(char c) {
		return isAsciiPrintable(c);
	}

	public static boolean isBreakChar(char c) {
		return !isWordChar(c);
	}

	public static boolean isFullWidthPunctuation(char c) {
		return c == '\uFF0C' || c == '\u3001' || c == '\u3002' || c == '\uFF61'
				|| c == '\uFF64' || c == '\uFF0E' || c == '\uFF1A'
				|| c == '\uFF1B';
	}
}
