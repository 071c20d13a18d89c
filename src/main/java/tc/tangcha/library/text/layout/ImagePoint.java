/*
 * The hit-test region of an image box; it keeps the element so a tap can reach its url.
 */
package tc.tangcha.library.text.layout;

/**
 * An image that opens in the image viewer when tapped.
 */
public final class ImagePoint extends ObjectRangePoint
{
	public final ImageElement image;

	public ImagePoint(int paragraphIndex, int elementIndex, ImageElement image)
	{
		super(paragraphIndex, elementIndex);
		this.image = image;
	}
}
