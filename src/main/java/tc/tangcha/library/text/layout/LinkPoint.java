package tc.tangcha.library.text.layout;

/**
 * The elements of one hyperlink.
 */
public final class LinkPoint extends RangePoint
{
	public final TextHyperlink link;

	public LinkPoint(int page, int line, int endLine, TextHyperlink link)
	{
		super(page, line, endLine);
		this.link = link;
	}
}
