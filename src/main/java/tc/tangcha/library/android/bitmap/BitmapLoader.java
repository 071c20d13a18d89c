/*
 * Reads a byte range into memory, learns the image's dimensions once through a bounds-only decode,
 * and decodes at a whole-number reduction that fits the requested box. getSize fills in and caches
 * width and height. decode uses them for its sample size and, when asked, keeps the last bitmap
 * for reuse. Both methods are synchronized, so the cached fields are never written by two threads
 * at once.
 */
package tc.tangcha.library.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;

/**
 * Decodes an image stored in a file, from offset for length bytes (the whole file when length is
 * not positive), scaled to fit a box.
 */
public final class BitmapLoader
{
	private final CacheFile file;
	private final int offset;
	private final int length;
	/**
	 * -1 means not read yet. 0 after a failed read makes every later getSize and decode return
	 * null without reading again.
	 */
	private int width = -1;
	private int height = -1;
	private Bitmap kept;
	private ImageSize keptSize;

	public BitmapLoader(CacheFile file, int offset, int length)
	{
		this.file = file;
		this.offset = offset;
		this.length = length;
	}

	private byte[] readBytes() throws IOException
	{
		InputStream in = file.openStream();
		try
		{
			// skip may move less than asked, so it loops. A return of 0 or less ends the loop
			// early, and reading starts wherever the stream stopped.
			long skip = offset;
			while (skip > 0)
			{
				long n = in.skip(skip);
				if (n <= 0)
					break;
				skip -= n;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// A length of 0 or less reads to the end of the stream.
			int left = length > 0 ? length : Integer.MAX_VALUE;
			int n;
			while (left > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, left))) > 0)
			{
				out.write(buffer, 0, n);
				left -= n;
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	/** The whole factor that shrinks the image into max; 1 when it fits. */
	private int coefficient(ImageSize max)
	{
		int factor = 1;
		if (max != null && width > 0 && height > 0)
			while (width / factor > max.width || height / factor > max.height)
				factor++;
		return factor;
	}

	/** The size the image takes in max, or null when it cannot be read. */
	public synchronized ImageSize getSize(ImageSize max, ImageScale scale)
	{
		if (width < 0)
		{
			// Set to 0 before reading, so a thrown error leaves the loader marked as failed
			// instead of retrying on each call.
			width = 0;
			try
			{
				byte[] data = readBytes();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Data that cannot be decoded leaves outWidth at -1, clamped here to 0, which
				// marks the image as unreadable.
				width = Math.max(0, options.outWidth);
				height = Math.max(0, options.outHeight);
			}
			catch (IOException e)
			{
				height = 0;
			}
		}
		if (width == 0 || height == 0)
			return null;
		int factor = coefficient(max);
		// Whole division of the cached size, at least 1 each way: 1000x600 with factor 4 gives
		// 250x150.
		return new ImageSize(Math.max(1, width / factor), Math.max(1, height / factor));
	}

	/**
	 * The image scaled into max, or null. With keep the bitmap is kept and handed out again for
	 * the same box.
	 */
	public synchronized Bitmap decode(ImageSize max, ImageScale scale, boolean keep)
	{
		ImageSize size = getSize(max, scale);
		if (size == null)
			return null;
		// A bitmap is reused only if it is kept, not recycled, and of the same target size.
		if (kept != null && !kept.isRecycled() && keptSize.width == size.width && keptSize.height == size.height)
			return kept;
		Bitmap bitmap;
		try
		{
			byte[] data = readBytes();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder rounds a sample size that is not a power of two down, so 3 decodes like
			// 2. The rescale below then brings the bitmap to the exact size.
			options.inSampleSize = coefficient(max);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch (IOException e)
		{
			return null;
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		// A null decode skips the rescale; with keep, that null is kept and fails the reuse test
		// next time.
		if (bitmap != null && (bitmap.getWidth() != size.width || bitmap.getHeight() != size.height))
			bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
		if (keep)
		{
			kept = bitmap;
			keptSize = size;
		}
		return bitmap;
	}
}
