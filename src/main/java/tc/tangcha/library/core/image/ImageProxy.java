/*
 * Puts off finding an image until it is first needed. load and prepare share the object's lock, so
 * through prepare concurrent callers run loadImage at most once, and openStream reads whatever was
 * found.
 */
package tc.tangcha.library.core.image;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image found only when it is first needed, such as a book's cover: load() looks it up once
 * through loadImage().
 */
public abstract class ImageProxy extends Image
{
	/** Set once load() has run, whether or not an image was found. */
	public volatile boolean loaded;

	private Image image;

	/**
	 * Looks the image up; null when there is none.
	 */
	public abstract Image loadImage();

	/**
	 * Always calls loadImage again and replaces the result, even when loaded is already true.
	 */
	public final synchronized void load()
	{
		image = loadImage();
		loaded = true;
	}

	/** Loads the image unless that was done already. */
	public final synchronized void prepare()
	{
		if (!loaded)
			load();
	}

	/** The image found, or null; loads it first if needed. */
	public final Image getImage()
	{
		prepare();
		return image;
	}

	@Override
	public InputStream openStream() throws IOException
	{
		Image found = getImage();
		// When no image was found, this raises FileNotFoundException.
		if (found == null)
			throw new FileNotFoundException("No image");
		return found.openStream();
	}
}
