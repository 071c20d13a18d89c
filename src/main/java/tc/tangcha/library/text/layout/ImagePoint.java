package tc.tangcha.library.text.layout;

/**
 * An image that opens in the image viewer when tapped.
 */
public final class ImagePoint extends ObjectRangePoint
{
	public final ImageElement image;

	public ImagePoint(int page, int element, ImageElement image)
	{
		super(page, element);
		this.image = image;
	}
}
