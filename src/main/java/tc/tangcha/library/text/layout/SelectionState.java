/*
 * Keeps the selection's two edge regions and the dragged handle with its point, and clips the
 * edges to one page's boxes so each page finds its own part.
 */
package tc.tangcha.library.text.layout;

import tc.tangcha.library.android.view.SelectionHandles;
import tc.tangcha.library.core.view.PointInt;

/**
 * The selected range, from the region leftPoint to the region rightPoint, and the handle being
 * dragged.
 */
public final class SelectionState
{
	public final SelectionHandles owner;
	public HandleSide activeSide = HandleSide.None;
	public final PointInt activePoint = new PointInt(0, 0);
	public RangePoint leftPoint;
	public RangePoint rightPoint;

	public SelectionState(SelectionHandles owner)
	{
		this.owner = owner;
	}

	public boolean isEmpty()
	{
		// A selection needs both edges; when either is null, leftBound and rightBound return null.
		return leftPoint == null || rightPoint == null;
	}

	public void reset()
	{
		leftPoint = null;
		rightPoint = null;
		activeSide = HandleSide.None;
	}

	/**
	 * The first box of the page at or after the left edge: the edge's own box, or the page's first
	 * box when the edge lies before the page. Null when the edge lies after the page.
	 */
	public CharBound leftBound(LayoutState page)
	{
		if (isEmpty())
			return null;
		// Takes the first box in list order that lies inside or after the left region, so for a
		// region spanning several elements it returns that region's first box.
		for (CharBound b : page.chars)
			if (leftPoint.compareTo(b) >= 0)
				return b;
		return null;
	}

	/**
	 * The last box of the page at or before the right edge: the edge's own box, or the page's last
	 * box when the edge lies after the page. Null when the edge lies before the page.
	 */
	public CharBound rightBound(LayoutState page)
	{
		if (isEmpty())
			return null;
		for (int i = page.chars.size() - 1; i >= 0; i--)
		{
			CharBound b = page.chars.get(i);
			if (rightPoint.compareTo(b) <= 0)
				return b;
		}
		return null;
	}
}
