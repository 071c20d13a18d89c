/*
 * Applies a cover bitmap from a CoverLoadTask on the UI thread, but only while the adapter still
 * maps the task's image view to the same book creation time.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class CoverDisplayTask implements Runnable
{
    final CoverLoadTask task;
    final Bitmap bitmap;

    CoverDisplayTask(CoverLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public final void run() {
        // Skip the result if the view has since been bound to another book
        Long bookId = (Long) task.adapter.viewToBookId.get(task.imageView);
        if (bookId != null && bookId.equals(task.book.getCreatedTime())) {
            if (bitmap != null) {
                ImageView coverView = task.imageView;
                // A null bitmap or a hidden view leaves the current image alone, and the bitmap is
                // then not put in the adapter's cache either.
                if (coverView.isShown()) {
                    coverView.setImageBitmap(bitmap);
                    task.adapter.bitmapCache.put(bookId, bitmap);
                }
            }
        }
    }
}
