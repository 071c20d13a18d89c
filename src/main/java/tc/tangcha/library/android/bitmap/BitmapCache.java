/*
 * Serves two roles. As a ComponentRegistry it answers each image request with a new BitmapLoader
 * for the requested file range. Through forSource it keeps one instance per cover source, whose
 * loader is made on the first getBitmap call and reused after that.
 */
package tc.tangcha.library.android.bitmap;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.WeakHashMap;

import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.image.Image;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.library.core.resource.ImageRequest;

/**
 * The registry's decoders on Android, and the renderer of a book's cover: forSource gives the one
 * renderer of a cover source, which keeps the bitmap it drew last.
 */
public class BitmapCache extends ComponentRegistry {
	/**
	 * Keyed by source and reached only through the synchronized forSource, so equal sources share
	 * one instance.
	 */
	private static final Map renderers = new WeakHashMap();

	private final ImageProxy source;
	private BitmapLoader loader;

	/** The registry itself, bound to no cover. */
	public BitmapCache() {
		this(null);
	}

	private BitmapCache(ImageProxy source) {
		this.source = source;
	}

	public static synchronized BitmapCache forSource(ImageProxy source) {
		BitmapCache cache = (BitmapCache) renderers.get(source);
		if (cache == null) {
			cache = new BitmapCache(source);
			renderers.put(source, cache);
		}
		return cache;
	}

	@Override
	public BitmapLoader resolve(ImageRequest request) {
		// Makes a new loader for each request, so decoded bitmaps are not shared between requests.
		return new BitmapLoader(request.file, request.offset, request.length);
	}

	/**
	 * The cover fitted into width x height, or null when the source has no image in a file.
	 */
	public synchronized Bitmap getBitmap(int width, int height) {
		if (loader == null) {
			Image image = source.getImage();
			// A non-file image returns null and leaves loader unset, so the source is asked again
			// on the next call.
			if (!(image instanceof FileImage)) {
				return null;
			}
			loader = new BitmapLoader(((FileImage) image).file, 0, 0);
		}
		// keep is true, so repeated calls whose box gives the same size return the same bitmap.
		return loader.decode(new ImageSize(width, height), ImageScale.IntegerCoefficientOriginal, true);
	}
}
