/*
 * Wraps one ICU Transliterator and writes its output back into the caller's array, so the
 * converted text keeps the same positions.
 */
package tc.tangcha.library.text.segment;

import com.ibm.icu.text.Transliterator;

/**
 * Converts Chinese text between the simplified and the traditional script, in place. Variant 0
 * turns simplified into traditional, variant 1 traditional into simplified.
 */
public final class TextSegmenter
{
	private final Transliterator transliterator;

	private TextSegmenter(String id)
	{
		transliterator = Transliterator.getInstance(id);
	}

	public static TextSegmenter create(int variant)
	{
		// Any variant other than 0 selects traditional to simplified.
		return new TextSegmenter(variant == 0 ? "Hans-Hant" : "Hant-Hans");
	}

	/**
	 * Converts length chars of buffer from offset in place.
	 *
	 * @return buffer
	 */
	public synchronized char[] convert(char[] buffer, int offset, int length)
	{
		String converted = transliterator.transliterate(new String(buffer, offset, length));
		// Writing back in place needs the same length. Otherwise each character is converted on
		// its own and stays unchanged unless its result is exactly one character.
		if (converted.length() == length)
			converted.getChars(0, length, buffer, offset);
		else
		{
			// A phrase changed its length: only the characters that map to one
			// character are converted.
			for (int i = offset; i < offset + length; i++)
			{
				String c = transliterator.transliterate(String.valueOf(buffer[i]));
				if (c.length() == 1)
					buffer[i] = c.charAt(0);
			}
		}
		return buffer;
	}
}
