/*
 * Holds the result of laying out one page, as filled by LineStepper.layoutPage: the two cursors
 * that bound it, one LineInfo per line, and the boxes those lines index into. The alias fields
 * point at the same four objects, so a change made through one name shows through all of them.
 */
package tc.tangcha.library.text.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page: where it starts and ends, its lines and its element boxes.
 */
public final class LayoutState
{
	public final TextCursor startLine = new TextCursor();
	/** The start of the next page. */
	public final TextCursor endLine = new TextCursor();
	public final CharBoundList chars = new CharBoundList();
	public final List<LineInfo> lines = new ArrayList<LineInfo>();
	/** The same objects under the names other callers use. */
	public final TextCursor start = startLine;
	public final TextCursor startCursor = startLine;
	public final TextCursor end = endLine;
	public final CharBoundList bounds = chars;

	/** Puts the start at the beginning of paragraph start. */
	public void setStart(PageOffset start)
	{
		// Both cursors start at the same place, so the page stays empty until layout moves
		// endLine.
		startLine.setParagraph(start);
		endLine.setParagraph(start);
		chars.clear();
		lines.clear();
	}

	/** Same as setStart. */
	public void reset(PageOffset start)
	{
		setStart(start);
	}
}
