package tc.tangcha.library.text.layout;

/**
 * An image standing in the text. id keys the book's image map; url and caption are what the
 * image viewer opens, set when the page is laid out.
 */
public final class ImageElement extends TextElement
{
	public final String id;
	public final short vOffset;
	public final boolean cover;
	/** "imagefile:" + path + "\0" + offset + "\0" + length, or null when the image has no file. */
	public String url;
	public String caption;

	public ImageElement(String id, short vOffset, boolean cover)
	{
		super(null);
		this.id = id;
		this.vOffset = vOffset;
		this.cover = cover;
	}
}
