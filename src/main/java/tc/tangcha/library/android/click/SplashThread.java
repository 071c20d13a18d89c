/*
 * Does the splash work off the UI thread and posts each view change to the main looper. It finds
 * or makes a cover, runs the caller's task here, then hides the progress and fades in the message.
 * For a newly made cover, the fade-out and footer expansion wait for a click; otherwise they are
 * timed and onDone runs at once.
 */
package tc.tangcha.library.android.click;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tc.tangcha.R;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.android.bitmap.BitmapCache;

final class SplashThread extends Thread {

	final ShowSplashTask parent;
	final BitmapCache imageCache;
	final View view;
	final Context context;
	final Resources resources;
	final FrameLayout container;

	SplashThread(ShowSplashTask parent,
			BitmapCache imageCache, View view, Context context,
			Resources resources, FrameLayout container) {
		super();
		this.parent = parent;
		this.imageCache = imageCache;
		this.view = view;
		this.context = context;
		this.resources = resources;
		this.container = container;
	}

	@Override
	public final void run() {
		boolean isNew = false;
		// The screen size is the size asked of the image source and of a generated cover.
		int width = parent.activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = parent.activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap bitmap = BitmapFactory.decodeFile(BitmapUtil
				.getCoverPath(parent.book.getId(),
						parent.book.getSourceKey(), 1));

		// With no cover file yet, the book's image source is tried at screen size, and if that
		// gives nothing a cover is drawn from id, title and author; the result is saved under the
		// same path so the next splash reads it from disk. isNew is set even when no bitmap came
		// out.
		if (bitmap == null) {
			ImageProxy source = (ImageProxy)parent.book.getExtraInfo();
			source.prepare();
			bitmap = (BitmapCache.forSource(source)).getBitmap(width, height);
			if (bitmap == null)
				bitmap = BitmapUtil.createCover(
						parent.activity.getApplicationContext(),
						parent.book.getId(),
						parent.book.getTitle(),
						parent.book.getAuthor(), 1, width, height);
			if (bitmap != null)
				BitmapUtil.saveBitmap(bitmap, BitmapUtil
						.getCoverPath(parent.book.getId(), parent.book
								.getSourceKey(), 1));
			isNew = true;
		}
		ImageView imageview = (ImageView) view
				.findViewById(R.id.splash_image);
		View message = view.findViewById(R.id.splash_msg);
		View footer = parent.activity
				.findViewById(R.id.book_list_footer);
		Handler handler = new Handler(parent.activity.getMainLooper());
		if (bitmap != null)
			handler.post(new ShowCoverTask(this, isNew, imageview, bitmap, height));
		View progress = view.findViewById(R.id.splash_progress);
		// The progress indicator appears only if the task takes over 5 seconds: removeCallbacks
		// cancels it when the task returns earlier, and HideViewTask hides it in either case.
		ShowViewTask showviewtask = new ShowViewTask(this, progress);
		handler.postDelayed(showviewtask, 5000L);
		parent.task.run();
		handler.removeCallbacks(showviewtask);
		handler.post(new HideViewTask(this, progress));
		int showTime = resources.getInteger(R.integer.splash_show_time);
		handler.post(new FadeInTask(this, message));
		FadeOutTask fadeouttask = new FadeOutTask(this);
		ShowSplashViewTask showsplashviewtask = new ShowSplashViewTask(this, footer);
		if (isNew)
			view.setOnClickListener(new PostingClickListener(this,
					handler, fadeouttask, showsplashviewtask));
		else {
			// Fade-out and footer expansion wait for the show time plus 500 ms, e.g. 2500 ms for a
			// show time of 2000; onDone runs at once on this thread, not the UI thread.
			handler.postDelayed(fadeouttask, showTime + 500);
			handler.postDelayed(showsplashviewtask, showTime + 500);
			parent.onDone.run();
		}
	}

}
