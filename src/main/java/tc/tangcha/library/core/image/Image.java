/*
 * Base of every image: subclasses only say how to open the encoded bytes.
 */
package tc.tangcha.library.core.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image of a book: the encoded bytes that a decoder turns into a bitmap.
 */
public abstract class Image
{
	public abstract InputStream openStream() throws IOException;
}
