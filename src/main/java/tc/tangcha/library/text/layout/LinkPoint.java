/*
 * Ties a region of elements in a paragraph to the TextHyperlink that starts it, so a hit box can
 * find its link.
 */
package tc.tangcha.library.text.layout;

/**
 * The elements of one hyperlink.
 */
public final class LinkPoint extends RangePoint
{
	public final TextHyperlink link;

	public LinkPoint(int paragraphIndex, int elementIndex, int endElementIndex, TextHyperlink link)
	{
		super(paragraphIndex, elementIndex, endElementIndex);
		this.link = link;
	}
}
