/*
 * Holds a page's boxes in the order they were laid out and answers point queries with a linear
 * scan.
 */
package tc.tangcha.library.text.layout;

import java.util.ArrayList;

/**
 * The boxes of one page in reading order.
 */
public final class CharBoundList extends ArrayList<CharBound>
{
	/** How far beside a box, in px, a touch on the same line still finds it. */
	private static final int SLOP = 24;

	public CharBound first()
	{
		return isEmpty() ? null : get(0);
	}

	public CharBound last()
	{
		return isEmpty() ? null : get(size() - 1);
	}

	/** Same as first. */
	public CharBound getStart()
	{
		return first();
	}

	/** Same as last. */
	public CharBound getEnd()
	{
		return last();
	}

	/**
	 * The region under x, y that the filter accepts. Failing an exact hit, the nearest box of
	 * the same line within a few pixels is taken.
	 */
	public TextChunk hitTest(int x, int y, HitTestFilter filter)
	{
		// best starts above SLOP, so only boxes at most SLOP px away qualify; on a tie the earlier
		// box wins because the test is strict.
		CharBound nearest = null;
		RangePoint nearestRange = null;
		int best = SLOP + 1;
		for (CharBound b : this)
		{
			// A box counts by its own area first, then by its link; a box whose vertical span
			// misses y is never a candidate.
			RangePoint r = filter.accept(b.area) ? b.area : b.link != null && filter.accept(b.link) ? b.link : null;
			if (r == null || y < b.top || y > b.bottom)
				continue;
			// The horizontal gap to the box, 0 inside it: x = 100 against left 110 gives 10.
			int d = x < b.left ? b.left - x : x > b.right ? x - b.right : 0;
			if (d == 0)
				return new TextChunk(r, b);
			if (d < best)
			{
				best = d;
				nearest = b;
				nearestRange = r;
			}
		}
		return nearest == null ? null : new TextChunk(nearestRange, nearest);
	}
}
