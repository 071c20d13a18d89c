/*
 * Receives the books SyncManager reports for updates and shows their count beside the purchased
 * tab. It then replaces the tab bar's listener with a PurchasedTabListener whose query lists the
 * books' created-time ids.
 */
package tc.tangcha.book.fragment;

import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;

import tc.tangcha.book.widget.RadioLinearLayout;
import tc.tangcha.model.book.Book;
import tc.tangcha.sync.callbacks.BookSelectionListener;

final class UpdateCountCallback implements BookSelectionListener {

	final FilterTabFragment tabFragment;
	
	final TextView countView;
	final RadioLinearLayout tabLayout;

	UpdateCountCallback(FilterTabFragment tabFragment, TextView countView, RadioLinearLayout tabLayout) {
		this.tabFragment = tabFragment;
		this.countView = countView;
		this.tabLayout = tabLayout;
	}

	@Override
	public final void onBooksSelected(List books) {
		countView.setVisibility(View.VISIBLE);
		// An empty list shows "0".
		countView.setText(Integer.toString(books.size()));
		// For ids 12 and 34 the builder holds "12,34,", which is trimmed to "12,34" and encoded as
		// "%5B12%2C34%5D". With no books the query is the encoded "[]" that DefaultTabListener
		// uses.
		StringBuilder bookIDs = new StringBuilder();
		// This is an unchecked cast, so an element that is not a Book throws ClassCastException.
		for (Book book : (List<Book>) books) {
			bookIDs.append(book.getCreatedTime()).append(",");
		}
		// Comma-separated store ids without the trailing comma
		final String urlEncodedIDs = URLEncoder.encode("["
				+ (bookIDs.length() > 0 ? bookIDs.toString().substring(0, bookIDs.length() - 1) : "") + "]");
		// The new listener only affects later tab switches, and the page already shown is not
		// reloaded here.
		tabLayout.setOnCheckedChangeListener(new PurchasedTabListener(this, urlEncodedIDs));
	}

}
