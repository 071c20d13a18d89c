package tc.tangcha.library.android.click;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tc.tangcha.R;
import tc.tangcha.library.core.resource.ComponentRegistry;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.model.book.Book;

/**
 * Runs on the UI thread. It adds the splash view to book_list_container, then loads the cover and
 * runs the task on a new thread.
 */
final class ShowSplashTask implements Runnable {
	final Activity activity;
	final Book book;
	final Runnable task;
	final Runnable onDone;

	ShowSplashTask(Activity activity1, Book book1,
			Runnable runnable, Runnable runnable1) {
		activity = activity1;
		book = book1;
		task = runnable;
		onDone = runnable1;
	}

	@Override
	public final void run() {
		Context context = activity.getApplicationContext();
		Resources resources = activity.getResources();
		LayoutInflater layoutinflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		FrameLayout framelayout = (FrameLayout) activity
				.findViewById(R.id.book_list_container);
		// Inflated without a parent; addView then gives it the FrameLayout's default layout
		// params.
		View view = layoutinflater.inflate(
				R.layout.book_list_splash, null);
		// The cast requires the registry instance to be a BitmapCache.
		BitmapCache imagecache = (BitmapCache) ComponentRegistry.getInstance();

		framelayout.addView(view);
		(new SplashThread(this, imagecache, view, context, resources,
				framelayout)).start();
	}
}
