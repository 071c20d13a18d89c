/*
 * Main-thread half of a gallery load: it sets the decoded bitmap and refreshes the attacher,
 * unless destroyItem has already cleared the view's tag.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;

final class GalleryShowTask implements Runnable
{
    final GalleryLoadTask task;
    final Bitmap bitmap;

    GalleryShowTask(GalleryLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    public final void run() {
        if (task.view.getTag() != null) {
            task.view.setImageBitmap(bitmap);
            task.holder.update();
        }
    }
}
