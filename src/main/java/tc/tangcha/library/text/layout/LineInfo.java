package tc.tangcha.library.text.layout;

/**
 * One line of a laid-out page. Its boxes are chars[top, bottom) of the page. Down the page a
 * line takes offset (space above it), height and spacing (space below it). It runs from
 * element startX, char startY to element endX, char endY (excluded) of paragraph chars.
 */
public final class LineInfo
{
	public final PageOffset chars;
	public int top;
	public int bottom;
	public int offset;
	public int height;
	public int spacing;
	public int startX;
	public int startY;
	public int endX;
	public int endY;

	public LineInfo(PageOffset paragraph, int startElement, int startChar)
	{
		chars = paragraph;
		startX = startElement;
		startY = startChar;
		endX = startElement;
		endY = startChar;
	}
}
