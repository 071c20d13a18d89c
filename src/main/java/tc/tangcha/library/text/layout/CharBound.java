/*
 * An immutable value for one placed box of a laid-out page. It gives its text position through
 * ContentItem, the char range [startChar, endChar) of its element, its pixel rectangle, and the
 * regions used by hit tests.
 */
package tc.tangcha.library.text.layout;

/**
 * The box of one element, or of the piece of a word that one line holds, on a laid-out page.
 * Its position is the element and the first character of the piece.
 */
public final class CharBound extends ContentItem
{
	private final int paragraphIndex;
	private final int elementIndex;
	public final int startChar;
	public final int endChar;
	/**
	 * The length of the whole element, which isTrailing compares endChar with.
	 */
	private final int elementLength;
	public final int left;
	public final int right;
	public final int top;
	public final int bottom;
	/** The word, object or mark this box shows. */
	public final RangePoint area;
	/** The hyperlink or image the box belongs to, or null. */
	public final RangePoint link;

	public CharBound(int paragraphIndex, int elementIndex, int startChar, int endChar, int elementLength,
			int left, int top, int right, int bottom, RangePoint area, RangePoint link)
	{
		this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
		this.startChar = startChar;
		this.endChar = endChar;
		this.elementLength = elementLength;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.area = area;
		this.link = link;
	}

	/** The piece holds the start of its element. */
	public boolean isLeading()
	{
		return startChar == 0;
	}

	/** The piece holds the end of its element. */
	public boolean isTrailing()
	{
		// With elementLength 10, a word cut into 0..6 and 6..10 gives a leading first box and a
		// trailing second box. Images and footnote signs are laid out with endChar 1 and length 1,
		// so they are both.
		return endChar >= elementLength;
	}

	@Override
	public int getParagraphIndex()
	{
		return paragraphIndex;
	}

	@Override
	public int getElementIndex()
	{
		return elementIndex;
	}

	@Override
	public int getCharIndex()
	{
		return startChar;
	}
}
