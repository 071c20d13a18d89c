/*
 * The model element for an image; LineStepper fills url the first time it places the image and
 * reuses it after that.
 */
package tc.tangcha.library.text.layout;

/**
 * An image standing in the text. id keys the book's image map; url is what the image viewer
 * opens, set when the page is laid out. caption stays null: the model keeps no caption.
 */
public final class ImageElement extends TextElement
{
	public final String id;
	/** "imagefile:" + path + "\0" + offset + "\0" + length, or null when the image has no file. */
	public String url;
	/**
	 * The layout never assigns it.
	 */
	public String caption;

	public ImageElement(String id)
	{
		super(null);
		this.id = id;
	}
}
