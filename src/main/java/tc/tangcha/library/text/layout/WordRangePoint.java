package tc.tangcha.library.text.layout;

/**
 * One word, or one CJK character.
 */
public final class WordRangePoint extends RangePoint
{
	public WordRangePoint(int page, int element)
	{
		super(page, element, element);
	}
}
