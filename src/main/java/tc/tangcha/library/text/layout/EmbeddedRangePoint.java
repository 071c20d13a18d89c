/*
 * The region of an inline sign; it passes its element index as both of the last two RangePoint
 * arguments.
 */
package tc.tangcha.library.text.layout;

/**
 * A mark drawn inside a line, such as the footnote sign of a note link.
 */
public final class EmbeddedRangePoint extends RangePoint
{
	public EmbeddedRangePoint(int paragraphIndex, int elementIndex)
	{
		super(paragraphIndex, elementIndex, elementIndex);
	}
}
