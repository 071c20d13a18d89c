/*
 * Flips the shelf's ViewSwitcher between child 0, shown when the adapter reports no items, and
 * child 1, shown for one or more.
 */
package tc.tangcha.book.fragment;

import android.widget.ViewSwitcher;

import tc.tangcha.book.adapter.CountListener;

final class BookCountListener implements CountListener {

	final BookshelfFragment fragment;
	final ViewSwitcher switcher;
	
	BookCountListener(BookshelfFragment fragment, ViewSwitcher switcher) {
		this.fragment = fragment;
		this.switcher = switcher;
	}
	
	@Override
	public final void onCountChanged(int count) {
		// The child changes only when it differs from the target. A negative count counts as
		// empty, so it shows child 0.
		if (switcher.getDisplayedChild() != 0 && count <= 0) {
			switcher.setDisplayedChild(0);
		} else if (switcher.getDisplayedChild() != 1 && count > 0) {
			switcher.setDisplayedChild(1);
		}
	}
	
}
