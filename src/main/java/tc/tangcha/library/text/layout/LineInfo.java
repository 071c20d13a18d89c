/*
 * A mutable record that LineStepper.place fills for each line it places; top and bottom index the
 * page's CharBoundList.
 */
package tc.tangcha.library.text.layout;

/**
 * One line of a laid-out page. Its boxes are chars[top, bottom) of the page. Down the page a
 * line takes offset (space above it), height and spacing (space below it). It runs from
 * element startElement, char startChar to element endElement, char endChar (excluded) of
 * paragraph.
 */
public final class LineInfo
{
	public final PageOffset paragraph;
	public int top;
	public int bottom;
	public int offset;
	public int height;
	public int spacing;
	public int startElement;
	public int startChar;
	public int endElement;
	public int endChar;

	public LineInfo(PageOffset paragraph, int startElement, int startChar)
	{
		this.paragraph = paragraph;
		this.startElement = startElement;
		this.startChar = startChar;
		// The end starts equal to the start, so the line covers nothing until place sets its end.
		endElement = startElement;
		endChar = startChar;
	}
}
