/*
 * Holds a fixed paragraph, element and character index that later cursor moves cannot change.
 */
package tc.tangcha.library.text.layout;

import java.io.Serializable;

/**
 * A fixed position. The fields are not final, so Kryo can fill them through the no-argument
 * constructor.
 */
public class PagePosition extends ContentItem implements Serializable
{
	private int paragraphIndex;
	private int elementIndex;
	private int charIndex;

	public PagePosition()
	{
	}

	public PagePosition(int paragraphIndex, int elementIndex, int charIndex)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
		this.charIndex = charIndex;
	}

	/**
	 * Copies the three indices of any ContentItem, such as a moving TextCursor, so the new
	 * position keeps the values read at this moment.
	 */
	public PagePosition(ContentItem position)
	{
		this(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	@Override
	public final int getParagraphIndex()
	{
		return paragraphIndex;
	}

	@Override
	public final int getElementIndex()
	{
		return elementIndex;
	}

	@Override
	public final int getCharIndex()
	{
		return charIndex;
	}
}
