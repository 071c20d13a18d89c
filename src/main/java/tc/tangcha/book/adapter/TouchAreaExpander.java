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
		rect.top = view.getTop();
		rect.bottom = view.getBottom();
		rect.left = view.getLeft();
		rect.right = view.getRight();
		view.setTouchDelegate(new TouchDelegate(rect, bar));
	}
}
