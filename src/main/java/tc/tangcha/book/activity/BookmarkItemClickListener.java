/*
 * Handles a tap on a bookmark row: when the app holder has a reader view, it closes the bookmarks
 * screen with a slide animation and asks the reader to jump to the tapped note and repaint its
 * bookmark.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.AdapterView;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.RecordViewHolder;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.sync.ReaderView;

final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	final BookmarksActivity activity;

	BookmarkItemClickListener(BookmarksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> listView, View row, int position, long id) {
		// A null holder means no reader is available, so the tap does nothing and the list stays
		// open.
		ReaderView readerView = (ReaderView) AppHolder.instance;
		if (readerView != null) {
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_up_out, R.anim.slide_scale_in);

			// The row tag must be a RecordViewHolder set by the list adapter, or this cast throws.
			RecordViewHolder holder = (RecordViewHolder) row.getTag();
			readerView.runAction("goToPosition", holder.note);
			readerView.runAction("repaintBookmark", holder.note);
		}
	}

}
