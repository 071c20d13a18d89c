/*
 * Loads the cover image for the menu view off the UI thread. run() reads the display size and the
 * book through listener.runnable and tries the cached cover file first. On a miss it renders from
 * the book's ImageProxy and writes a successful render back, then posts ImageShowTask with the
 * result. ImageShowTask receives this loader, so the renderer, container and animation fields are
 * reachable from there.
 */
package tc.tangcha.book.action;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tc.tangcha.book.R;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.core.image.ImageProxy;

/**
 * Background thread that decodes a page image from the disk cache, renders and caches it on a
 * miss, then hands the result to the UI thread.
 */
final class MenuCoverLoader extends Thread
{
	final TocItemClickListener listener;
	final BitmapCache renderer;
	final View rootView;
	final FrameLayout container;
	final Animation animation;

	MenuCoverLoader(final TocItemClickListener listener, final BitmapCache renderer, final View rootView, final FrameLayout container, final Animation animation)
	{
		super();
		this.listener = listener;
		this.renderer = renderer;
		this.rootView = rootView;
		this.container = container;
		this.animation = animation;
	}

	@Override
	public final void run()
	{
		// Display width and height in pixels; they also set the render size on a cache miss.
		int width = listener.runnable.action.host.getWindowManager().getDefaultDisplay().getWidth();
		int height = listener.runnable.action.host.getWindowManager().getDefaultDisplay().getHeight();
		// The cache path comes from the book's created time, its source key and index 1. The write
		// below uses the same arguments, so the two calls must stay equal or the cache is never
		// hit.
		Bitmap cover = BitmapFactory.decodeFile(BitmapUtil.getCoverPath(listener.runnable.book.getCreatedTime(), listener.runnable.book.getSourceKey(), 1));

		// decodeFile returns null when the cached file is missing or cannot be decoded, so the
		// page is then rendered at display size.
		if(cover == null)
		{
			ImageProxy source = listener.runnable.book.getExtraInfo();
			// prepare() runs before BitmapCache.forSource reads the source.
			source.prepare();
			cover = BitmapCache.forSource(source).getBitmap(width, height);

			// Only a successful render is written back, so a later run can decode it from the same
			// cache path.
			if(cover != null)
			{
				BitmapUtil.saveBitmap(cover, BitmapUtil.getCoverPath(listener.runnable.book.getCreatedTime(), listener.runnable.book.getSourceKey(), 1));
			}
		}

		// cover may still be null when rendering failed; ImageShowTask gets it as it is.
		ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
		// View changes must happen on the UI thread. The display height goes along so
		// ImageShowTask can compare it with the bitmap.
		listener.runnable.action.host.runOnUiThread(new ImageShowTask(this, cover, imageView, height));
	}
}
