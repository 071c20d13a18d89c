/*
 * An Image whose bytes come straight from a CacheFile; openStream hands off to the file, so a
 * missing file or entry fails there with an IOException.
 */
package tc.tangcha.library.core.image;

import java.io.IOException;
import java.io.InputStream;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.mime.MimeType;

/**
 * An image held in a file, usually an entry of the book's archive.
 */
public final class FileImage extends Image
{
	public final CacheFile file;

	/**
	 * @param mimeType not kept: the decoder finds the format from the data
	 */
	public FileImage(MimeType mimeType, CacheFile file)
	{
		this.file = file;
	}

	@Override
	public InputStream openStream() throws IOException
	{
		return file.openStream();
	}
}
