/*
 * Gives every position a total order by paragraph, then element, then character, so positions
 * compare and match by value whatever subclass holds them.
 */
package tc.tangcha.library.text.layout;

/**
 * A place in a text model: paragraph, element within the paragraph, and character within the
 * element. Positions order as the text reads.
 */
public abstract class ContentItem implements Comparable<ContentItem>
{
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	@Override
	public int compareTo(ContentItem other)
	{
		int d = getParagraphIndex() - other.getParagraphIndex();
		if (d != 0)
			return d;
		d = getElementIndex() - other.getElementIndex();
		if (d != 0)
			return d;
		return getCharIndex() - other.getCharIndex();
	}

	public final boolean sameAs(ContentItem other)
	{
		// Equal positions match even across classes; null never matches.
		return other != null && compareTo(other) == 0;
	}

	@Override
	public String toString()
	{
		return getParagraphIndex() + " " + getElementIndex() + " " + getCharIndex();
	}
}
