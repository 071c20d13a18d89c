/*
 * Marks one element as a region whose start and end are the same index.
 */
package tc.tangcha.library.text.layout;

/**
 * A whole object in the text, such as an image.
 */
public class ObjectRangePoint extends RangePoint
{
	public ObjectRangePoint(int paragraphIndex, int elementIndex)
	{
		super(paragraphIndex, elementIndex, elementIndex);
	}
}
