/*
 * Base for every region a hit test can return: the subclass gives the kind, and comparison,
 * equality and hashing live here.
 */
package tc.tangcha.library.text.layout;

/**
 * A region of one paragraph, from element elementIndex to element endElementIndex (both
 * included). The kind of region is the subclass.
 */
public abstract class RangePoint
{
	public final int paragraphIndex;
	public final int elementIndex;
	public final int endElementIndex;

	protected RangePoint(int paragraphIndex, int elementIndex, int endElementIndex)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
		this.endElementIndex = endElementIndex;
	}

	/**
	 * Where the box lies against this region: negative before it, 0 inside it, positive after.
	 */
	public final int compareTo(CharBound bound)
	{
		// For a box in another paragraph the result is the index difference; for example, a box in
		// paragraph 3 against a region in paragraph 5 gives -2, which means before. In the same
		// paragraph the result is -1 or 1 when the element falls outside [elementIndex,
		// endElementIndex], and 0 otherwise.
		if (bound.getParagraphIndex() != paragraphIndex)
			return bound.getParagraphIndex() - paragraphIndex;
		if (bound.getElementIndex() < elementIndex)
			return -1;
		if (bound.getElementIndex() > endElementIndex)
			return 1;
		return 0;
	}

	/** Orders regions by start, then by end. */
	public final int compareRange(RangePoint other)
	{
		if (paragraphIndex != other.paragraphIndex)
			return paragraphIndex - other.paragraphIndex;
		if (elementIndex != other.elementIndex)
			return elementIndex - other.elementIndex;
		return endElementIndex - other.endElementIndex;
	}

	@Override
	public boolean equals(Object o)
	{
		// Comparing exact classes keeps a WordRangePoint and an ObjectRangePoint with the same
		// indices unequal, even though their fields match.
		if (o == null || o.getClass() != getClass())
			return false;
		RangePoint r = (RangePoint) o;
		return paragraphIndex == r.paragraphIndex && elementIndex == r.elementIndex && endElementIndex == r.endElementIndex;
	}

	@Override
	public int hashCode()
	{
		return (paragraphIndex * 31 + elementIndex) * 31 + endElementIndex;
	}
}
