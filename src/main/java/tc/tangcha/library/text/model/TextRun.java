/*
 * Keeps a character slice by reference with null text, so visitors reach its characters through
 * onTextRun and not through text.
 */
package tc.tangcha.library.text.model;

/**
 * A run of characters of the model: length chars from offset.
 */
public class TextRun extends tc.tangcha.library.text.layout.TextElement
{
	public final char[] chars;
	public final int offset;
	public final int length;

	protected TextRun(char[] chars, int offset, int length)
	{
		super(null);
		this.chars = chars;
		this.offset = offset;
		this.length = length;
	}
}
