/*
 * LRU cache of cover bitmaps for ShortcutBookListAdapter, keyed by the adapter's created-time ids.
 * It is bounded by the total bytes of its bitmaps rather than by the number of entries.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class ShortcutBitmapLruCache extends LruCache
{
    /**
     * Kept, but not used by sizeOf.
     */
    final ShortcutBookListAdapter adapter;

    ShortcutBitmapLruCache(ShortcutBookListAdapter adapter) {
        // The budget is 2 MiB (2,097,152 bytes), counted in bytes by sizeOf.
        super(2097152);
        this.adapter = adapter;
    }

    @Override
    protected final int sizeOf(Object key, Object value)
    {
        Bitmap bitmap = (Bitmap) value;
        // Bytes per bitmap; e.g. a 100×140 ARGB_8888 bitmap is 400 × 140 = 56,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
