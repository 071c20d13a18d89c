/*
 * Loads one book cover off the UI thread. It first decodes a cover file on disk keyed by the
 * book's creation time, source key and variant 3. Otherwise it loads the book's image source, asks
 * the bitmap cache for a bitmap of the requested size, falls back to a generated cover, and saves
 * the result to that same path. The result, possibly null, is posted through the adapter's handler
 * as a CoverDisplayTask.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.model.book.Book;

final class CoverLoadTask implements Runnable
{
    final ShortcutBookListAdapter adapter;
    final Book book;
    final int width;
    final int height;
    final ImageView imageView;

    CoverLoadTask(ShortcutBookListAdapter adapter, Book book, int width, int height,
            ImageView imageView) {
        this.adapter = adapter;
        this.book = book;
        this.width = width;
        this.height = height;
        this.imageView = imageView;
    }

    public final void run()
    {
        Bitmap bitmap = null;
        // Saving below uses the same arguments, so a cover written by one run is read back by
        // later runs for this book. If decoding that file fails, the bitmap stays null and no
        // cover is regenerated.
        File cachedFile = new File(BitmapUtil.getCoverPath(book.getCreatedTime(),
                book.getSourceKey(), 3));
        if (cachedFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
        } else {
            ImageProxy bookSource;
            ComponentRegistry.init();
            bookSource = book.getExtraInfo();

            // With no image source the task ends without posting anything, so the view keeps
            // whatever it showed.
            if (bookSource == null) {
                return;
           } else {
                // The loaded flag keeps load() from running again on a source that is already
                // loaded.
                if (!bookSource.loaded) {
                    bookSource.load();
                }
                bitmap = BitmapCache.forSource(bookSource).getBitmap(width, height);
            }
            // Fall back to a generated cover when the source has none
            if (bitmap == null) {
                bitmap = BitmapUtil.createCover(adapter.context,
                        book.getCreatedTime(), book.getTitle(),
                        book.getTagsString(), 3, width, height);
            }
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap,
                        BitmapUtil.getCoverPath(book.getCreatedTime(),
                                book.getSourceKey(), 3));
            }
        }
        // A null bitmap is still posted; CoverDisplayTask then does nothing.
        adapter.handler.post(new CoverDisplayTask(this, bitmap));
    }
}
