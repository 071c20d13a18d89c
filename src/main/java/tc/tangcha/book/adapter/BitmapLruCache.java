/*
 * Holds decoded cover bitmaps for the book list within a budget of 2 MiB, measuring each entry in
 * bytes as row bytes times height.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache {
	final BookListAdapter owner;

	BitmapLruCache(BookListAdapter adapter) {
		super(1024*1024*2);
		this.owner = adapter;
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
	}
}
