/*
 * Applies a loaded cover on the handler's thread and stores it in the adapter's LRU cache.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class CoverUpdater implements Runnable {
	final CoverLoader loader;
	final Bitmap bitmap;

	CoverUpdater(CoverLoader loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		ImageView view = (ImageView)loader.imageRef.get();
		if (view == null) {
			return;
		}
		Long bookId = (Long)loader.owner.coverTargets.get(view);
		// Checked again because the view may have been rebound or hidden during loading; a cover
		// dropped here is not cached, so it is read from its saved file next time.
		if (bookId == null || !bookId.equals(loader.book.getCreatedTime()) || bitmap == null || !view.isShown()) {
			return;
		}

		view.setImageBitmap(bitmap);
		loader.owner.cache.put(bookId, bitmap);
	}
}
