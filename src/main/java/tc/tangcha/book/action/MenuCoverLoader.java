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
	final TocItemClickListener host;
	final BitmapCache renderer;
	final View rootView;
	final FrameLayout container;
	final Animation animation;

	MenuCoverLoader(final TocItemClickListener host, final BitmapCache renderer, final View rootView, final FrameLayout container, final Animation animation)
	{
		super();
		this.host = host;
		this.renderer = renderer;
		this.rootView = rootView;
		this.container = container;
		this.animation = animation;
	}

	@Override
	public final void run()
	{
		int width = host.runnable.action.host.getWindowManager().getDefaultDisplay().getWidth();
		int height = host.runnable.action.host.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap bmImg = BitmapFactory.decodeFile(BitmapUtil.getCoverPath(host.runnable.book.getCreatedTime(), host.runnable.book.getSourceKey(), 1));

		// decodeFile returns null when the cached file is missing or cannot be decoded, so the
		// page is then rendered at display size.
		if(bmImg == null)
		{
			ImageProxy source = (ImageProxy) host.runnable.book.getExtraInfo();
			source.prepare();
			bmImg = BitmapCache.forSource(source).getBitmap(width, height);

			// Only a successful render is written back, so a later run can decode it from the same
			// cache path.
			if(bmImg != null)
			{
				BitmapUtil.saveBitmap(bmImg, BitmapUtil.getCoverPath(host.runnable.book.getCreatedTime(), host.runnable.book.getSourceKey(), 1));
			}
		}

		ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
		// View changes must happen on the UI thread. The display height goes along so
		// ImageShowTask can compare it with the bitmap.
		host.runnable.action.host.runOnUiThread(new ImageShowTask(this, bmImg, imageView, height));
	}
}
