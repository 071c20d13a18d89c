/*
 * A mutable position whose paragraph field is the shared PageOffset of the current paragraph. Its
 * element and character indices are plain fields that callers move freely. To keep a spot while
 * the cursor moves on, copy it with the copy constructor or into a PagePosition.
 */
package tc.tangcha.library.text.layout;

/**
 * A movable position: a paragraph cursor plus element and character indices. An element index
 * equal to the element count is the end of the paragraph.
 */
public final class TextCursor extends ContentItem
{
	public PageOffset paragraph;
	public int elementIndex;
	public int charIndex;

	public TextCursor()
	{
	}

	public TextCursor(PageOffset paragraph)
	{
		this.paragraph = paragraph;
	}

	public TextCursor(TextCursor other)
	{
		setCursor(other);
	}

	public void setCursor(TextCursor other)
	{
		paragraph = other.paragraph;
		elementIndex = other.elementIndex;
		charIndex = other.charIndex;
	}

	/** Puts the cursor at the start of paragraph p. */
	public void setParagraph(PageOffset p)
	{
		paragraph = p;
		elementIndex = 0;
		charIndex = 0;
	}

	/** Moves within the current paragraph. */
	public void moveTo(int elementIndex, int charIndex)
	{
		this.elementIndex = elementIndex;
		this.charIndex = charIndex;
	}

	/** Same as moveTo. */
	public void setOffset(int elementIndex, int charIndex)
	{
		moveTo(elementIndex, charIndex);
	}

	/** Same as setCursor. */
	public void copyFrom(TextCursor other)
	{
		setCursor(other);
	}

	public PageOffset getParagraph()
	{
		return paragraph;
	}

	public boolean isNull()
	{
		return paragraph == null;
	}

	public boolean isEndOfParagraph()
	{
		// A null cursor is never at the end of a paragraph.
		return paragraph != null && elementIndex >= paragraph.getElementCount();
	}

	/** Moves to the start of the next paragraph; false, without moving, after the last one. */
	public boolean nextParagraph()
	{
		if (paragraph == null || paragraph.isLast())
			return false;
		// setParagraph resets both indices to 0, so the cursor lands on the new paragraph's first
		// element.
		setParagraph(paragraph.next());
		return true;
	}

	@Override
	public int getParagraphIndex()
	{
		// A null cursor reports paragraph 0, the same as the first paragraph; use isNull to tell
		// the two apart.
		return paragraph == null ? 0 : paragraph.getIndex();
	}

	@Override
	public int getElementIndex()
	{
		return elementIndex;
	}

	@Override
	public int getCharIndex()
	{
		return charIndex;
	}
}
