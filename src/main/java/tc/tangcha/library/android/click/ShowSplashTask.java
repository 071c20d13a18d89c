/*
 * Runs on the UI thread to put up the splash for a book: it inflates the splash layout, adds it on
 * top of the book list container and hands the slow work to a SplashThread, together with the
 * views, context, resources and the registry's BitmapCache. The view is attached here, on the UI
 * thread, before the thread starts, because that thread posts tasks that animate the view and
 * later remove it from this container.
 */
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

final class ShowSplashTask implements Runnable {
	final Activity activity;
	final Book book;
	final Runnable task;
	final Runnable onDone;

	ShowSplashTask(Activity activity, Book book,
			Runnable task, Runnable onDone) {
		this.activity = activity;
		this.book = book;
		this.task = task;
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		Context context = activity.getApplicationContext();
		Resources resources = activity.getResources();
		LayoutInflater layoutinflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout framelayout = (FrameLayout) activity
				.findViewById(R.id.book_list_container);
		View view = layoutinflater.inflate(
				R.layout.book_list_splash, null);
		BitmapCache imagecache = (BitmapCache) ComponentRegistry.getInstance();

		framelayout.addView(view);
		(new SplashThread(this, imagecache, view, context, resources,
				framelayout)).start();
	}
}
