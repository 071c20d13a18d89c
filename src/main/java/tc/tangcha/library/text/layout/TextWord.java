/*
 * A layout word over a slice of a model character array; the array is shared, not copied, so
 * changes to it show through.
 */
package tc.tangcha.library.text.layout;

import tc.tangcha.library.text.model.TextRun;

/**
 * A word, or a single CJK character, as a slice of the model's characters.
 */
public final class TextWord extends TextRun
{
	/** The same array as chars. */
	public final char[] data;

	public TextWord(char[] data, int offset, int length)
	{
		super(data, offset, length);
		this.data = data;
	}
}
