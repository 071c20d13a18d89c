/*
 * Runnable that attaches the loader's root view to its container, puts the bitmap in the image
 * view and starts the loader's animation; a null bitmap does nothing.
 */
package tc.tangcha.book.action;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageShowTask implements Runnable
{
	final MenuCoverLoader loader;
	final Bitmap bitmap;
	final ImageView imageView;
	final int targetHeight;

	ImageShowTask(final MenuCoverLoader loader, final Bitmap bitmap, final ImageView imageView, final int targetHeight)
	{
		this.loader = loader;
		this.bitmap = bitmap;
		this.imageView = imageView;
		this.targetHeight = targetHeight;
	}

	@Override
	public final void run()
	{
		if(bitmap != null)
		{
			loader.container.addView(loader.rootView);
			imageView.setImageBitmap(bitmap);

			// Padding is dropped once bitmap height plus vertical padding reaches targetHeight;
			// e.g. a 300-pixel bitmap with 10+10 padding and a target of 310 loses its padding.
			if(bitmap.getHeight() + imageView.getPaddingBottom() + imageView.getPaddingTop() >= targetHeight)
			{
				imageView.setPadding(0, 0, 0, 0);
			}

			loader.rootView.startAnimation(loader.animation);
		}
	}
}
