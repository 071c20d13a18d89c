/*
 * A region of exactly one element: the word or character that was hit.
 */
package tc.tangcha.library.text.layout;

/**
 * One word, or one CJK character.
 */
public final class WordRangePoint extends RangePoint
{
	public WordRangePoint(int paragraphIndex, int elementIndex)
	{
		super(paragraphIndex, elementIndex, elementIndex);
	}
}
