package tc.tangcha.library.text.layout;

/**
 * A region of one paragraph, from element line to element endLine (both included). The kind
 * of region is the subclass.
 */
public abstract class RangePoint
{
	public final int page;
	public final int line;
	public final int endLine;
	/** page and line under the names the page provider reads. */
	public final int paragraphIndex;
	public final int elementIndex;

	protected RangePoint(int page, int line, int endLine)
	{
		this.page = page;
		this.line = line;
		this.endLine = endLine;
		paragraphIndex = page;
		elementIndex = line;
	}

	/**
	 * Where the box lies against this region: negative before it, 0 inside it, positive after.
	 */
	public final int compareTo(CharBound bound)
	{
		if (bound.getParagraphIndex() != page)
			return bound.getParagraphIndex() - page;
		if (bound.getElementIndex() < line)
			return -1;
		if (bound.getElementIndex() > endLine)
			return 1;
		return 0;
	}

	/** Orders regions by start, then by end. */
	public final int compareRange(RangePoint other)
	{
		if (page != other.page)
			return page - other.page;
		if (line != other.line)
			return line - other.line;
		return endLine - other.endLine;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass())
			return false;
		RangePoint r = (RangePoint) o;
		return page == r.page && line == r.line && endLine == r.endLine;
	}

	@Override
	public int hashCode()
	{
		return (page * 31 + line) * 31 + endLine;
	}
}
