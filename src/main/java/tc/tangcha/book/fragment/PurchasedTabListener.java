/*
 * Tab switch handler installed once the update list is known. It works like DefaultTabListener,
 * except the updates URL carries the encoded id list built by UpdateCountCallback. Both tabs push
 * onto the filter fragment's channel, clear its history and record the tab in tabIndex.
 */
package tc.tangcha.book.fragment;

import tc.tangcha.book.R;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.widget.CheckedChangeListener;

final class PurchasedTabListener implements CheckedChangeListener {

	final UpdateCountCallback parent;
	final String query;
	
	PurchasedTabListener(UpdateCountCallback parent, String query) {
		this.parent = parent;
		this.query = query;
	}
	
	@Override
	public final void onCheckedChanged(int tabId) {
		if (tabId == R.id.purchased_tab) {
			parent.tabFragment.channel.pushPage(parent.tabFragment.channel.getTitle(),
					StoreUrls.absoluteUrl("/items/purchased?device=android"));
		} else {
			// query is already URL-encoded by UpdateCountCallback, so it is inserted as is.
			parent.tabFragment.channel.pushPage(parent.tabFragment.channel.getTitle(),
					StoreUrls.absoluteUrl(String.format(
							"/items/updates?device=android&ids=%s", query)));
		}
		parent.tabFragment.channel.clearHistory();
		parent.tabFragment.tabIndex = tabId;
	}
	
}
