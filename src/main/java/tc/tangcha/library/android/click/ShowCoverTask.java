/*
 * Shows a cover bitmap in the splash ImageView on the UI thread and fades it in.
 */
package tc.tangcha.library.android.click;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import tc.tangcha.R;

final class ShowCoverTask implements Runnable {
	final SplashThread splash;
	final boolean isNew;
	final ImageView imageView;
	final Bitmap bitmap;
	final int height;

	ShowCoverTask(SplashThread splash, boolean isNew, ImageView imageView,
			Bitmap bitmap, int height) {
		this.splash = splash;
		this.isNew = isNew;
		this.imageView = imageView;
		this.bitmap = bitmap;
		this.height = height;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(splash.context,
				R.anim.fade_in);
		// A cover loaded from disk replaces whatever background the view had, and the three calls
		// clear its drawable, resource and colour; a newly made cover keeps the background.
		if (!isNew) {
			imageView.setBackgroundDrawable(null);
			imageView.setBackgroundResource(0);
			imageView.setBackgroundColor(Color.TRANSPARENT);
		}
		imageView.setImageBitmap(bitmap);
		// Padding is dropped when the bitmap plus vertical padding reaches the screen height
		// passed in: a 1200-pixel bitmap with 40 top and 40 bottom padding against a height of
		// 1280 gives 1280 >= 1280, so the padding goes.
		if (bitmap.getHeight() + imageView.getPaddingBottom()
				+ imageView.getPaddingTop() >= height)
			imageView.setPadding(0, 0, 0, 0);
		imageView.startAnimation(animation);
	}

}
