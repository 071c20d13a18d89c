/*
 * Routes touches anywhere in a task row's container to its progress bar, so the whole area acts as
 * the download button.
 */
package tc.tangcha.book.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import tc.tangcha.book.widget.SectorProgressBar;

final class TouchAreaExpander implements Runnable {
	final BookListAdapter owner;
	final SectorProgressBar bar;
	final View view;

	TouchAreaExpander(BookListAdapter adapter, SectorProgressBar progressBar, View v) {
		owner = adapter;
		bar = progressBar;
		view = v;
	}

	@Override
	public final void run() {
		Rect rect = new Rect();
		bar.getHitRect(rect);
		rect.top = 0;
		// TouchDelegate bounds are in the container's own coordinates, so 0 to width and 0 to
		// height covers all of it.
		rect.bottom = view.getHeight();
		rect.left = 0;
		rect.right = view.getWidth();
		view.setTouchDelegate(new TouchDelegate(rect, bar));
	}
}
