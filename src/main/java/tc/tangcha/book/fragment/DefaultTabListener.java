/*
 * Handles tab switches in the filter tab until UpdateCountCallback replaces it. The purchased tab
 * loads the purchased list and the other tab loads updates with an empty id list. Each switch
 * pushes a page, clears the channel's back history and records the tab id for saving.
 */
package tc.tangcha.book.fragment;

import java.net.URLEncoder;

import tc.tangcha.book.R;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.widget.CheckedChangeListener;

final class DefaultTabListener implements CheckedChangeListener {

	final FilterTabFragment fragment;
	
	DefaultTabListener(FilterTabFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onCheckedChanged(int tabId) {
		if (tabId == R.id.purchased_tab) {
			fragment.channel.pushPage(fragment.channel.getTitle(),
					StoreUrls.absoluteUrl("/items/purchased?device=android"));
		} else {
			// "[]" encodes to "%5B%5D". The single-argument URLEncoder.encode uses the platform
			// default charset.
			fragment.channel.pushPage(fragment.channel.getTitle(),
					StoreUrls.absoluteUrl(String.format(
							"/items/updates?device=android&ids=%s",
							URLEncoder.encode("[]"))));
		}
		fragment.channel.clearHistory();
		fragment.tabIndex = tabId;
	}
	
}
