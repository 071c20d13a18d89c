/*
 * Runs on the adapter's single-thread executor to produce one book's cover. It first checks that
 * the view still targets this book. It uses the saved cover file when present. Otherwise it builds
 * the cover from the book's ImageProxy, falls back to a generated cover, then transforms and saves
 * the result. It then posts a CoverUpdater to the adapter's handler.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.model.book.Book;

final class CoverLoader implements Runnable {
	final BookListAdapter owner;
	final WeakReference imageRef;
	final Book book;
	final int width;
	final int height;

	CoverLoader(BookListAdapter adapter, WeakReference imageRef, Book book, int width, int height) {
		owner = adapter;
		this.imageRef = imageRef;
		this.book = book;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		if (imageRef == null)
			return;
		ImageView bookCover = (ImageView)imageRef.get();
		if (bookCover == null)
			return;
		Long bookid = (Long)owner.coverTargets.get(bookCover);
		// Skips work when the view was rebound to another book while this task waited in the
		// queue.
		if (bookid == null || !bookid.equals(book.getCreatedTime()))
			return;
		
		Bitmap cover = null;
		File file = new File(BitmapUtil.getCoverPath(book.getCreatedTime(), book.getSourceKey(), 0));
		if (file.exists()) {
			cover = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			ComponentRegistry.getInstance();
			ImageProxy source = book.getExtraInfo();
			// With no image source nothing is posted, so the view keeps the cover cleared in
			// getView.
			if (source == null)
				return;
			if (!source.loaded) {
				source.load();
			}
			cover = BitmapCache.forSource(source).getBitmap(width, height);
			if (cover == null) {
				cover = BitmapUtil.createCover(owner.fragment.getActivity(), book.getCreatedTime(),
						book.getTitle(), book.getTagsString(), 0, width, height);
			}
			if (cover != null) {
				cover = BitmapUtil.transform(cover, 3);
				// Saving under the same path lets later loads take the file branch instead of
				// rebuilding.
				BitmapUtil.saveBitmap(cover, BitmapUtil.getCoverPath(book.getCreatedTime(), book.getSourceKey(), 0));
			}
		}
		owner.handler.post(new CoverUpdater(this, cover));
	}
}
