/*
 * Pairs a region with the box a hit test landed on. It also holds the filters that decide which
 * kinds of region a hit test may return for selecting, opening or handle snapping.
 */
package tc.tangcha.library.text.layout;

/**
 * A region found on a page, with the box that was hit.
 */
public final class TextChunk
{
	/** Words, objects and marks: what a long press may select. */
	public static final HitTestFilter ANY_FILTER = new HitTestFilter()
	{
		public boolean accept(RangePoint r)
		{
			return r instanceof WordRangePoint || r instanceof ObjectRangePoint || r instanceof EmbeddedRangePoint;
		}
	};
	/** Hyperlinks and images: what a tap opens. */
	public static final HitTestFilter HYPERLINK_FILTER = new HitTestFilter()
	{
		public boolean accept(RangePoint r)
		{
			return r instanceof LinkPoint || r instanceof ImagePoint;
		}
	};
	/** Words only. */
	public static final HitTestFilter WORD_FILTER = new HitTestFilter()
	{
		public boolean accept(RangePoint r)
		{
			return r instanceof WordRangePoint;
		}
	};
	/** What the selection handles snap to: words. */
	public static final HitTestFilter DEFAULT_FILTER = WORD_FILTER;

	private final RangePoint range;
	private final CharBound bound;

	public TextChunk(RangePoint range, CharBound bound)
	{
		this.range = range;
		this.bound = bound;
	}

	public RangePoint getRange()
	{
		return range;
	}

	/** Same as getRange. */
	public RangePoint getRangePoint()
	{
		return range;
	}

	/** Same as getRange. */
	public RangePoint getPoint()
	{
		return range;
	}

	/**
	 * Left and bottom are the coordinates of the box that was hit, not of the whole region; a
	 * region of several elements reports only that one box.
	 */
	public int getLeft()
	{
		return bound.left;
	}

	public int getBottom()
	{
		return bound.bottom;
	}
}
