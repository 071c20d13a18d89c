/*
 * Channel fragment for the purchased and updates filter, adding a tab bar above the channel
 * WebView. On view creation it restores the channel and selected tab and asks SyncManager for
 * updates. It first installs DefaultTabListener, which UpdateCountCallback later replaces with a
 * PurchasedTabListener carrying the update ids. Both listeners write the chosen tab into tabIndex,
 * which onSaveInstanceState stores with the slot.
 */
package tc.tangcha.book.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.BookWebController;
import tc.tangcha.book.widget.RadioLinearLayout;
import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.sync.callbacks.SyncManager;

/**
 * Container for the filter tab in the store.
 */
public final class FilterTabFragment extends ChannelFragment {
	
	/**
	 * Holds the view id of the checked tab, not a position.
	 */
	int tabIndex = R.id.purchased_tab;

	public static FilterTabFragment newInstance(BookWebController channel) {
		final FilterTabFragment f = new FilterTabFragment();
		final Bundle args = new Bundle();
		args.putInt("state_index", channel.getSlot());
		// onCreateView reads tab_index only from saved state, not from these arguments.
		args.putInt("tab_index", R.id.purchased_tab);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		restoreChannel(savedInstanceState);
		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt("tab_index");
		}
		if (channel != null) {
			view = inflater.inflate(R.layout.fragment_filtertab, null);
			final RadioLinearLayout tabBar = (RadioLinearLayout) view.findViewById(R.id.tab_bar);
			final TextView countView = (TextView) view.findViewById(R.id.purchased_count);
			SyncManager.checkUpdates(getActivity(),
					new UpdateCountCallback(this, countView, tabBar), new NoopRunnable());
			tabBar.check(tabIndex);
			// The listener is installed after tabBar.check, so restoring the tab does not go
			// through DefaultTabListener.
			tabBar.setOnCheckedChangeListener(new DefaultTabListener(this));
			view = setupChannelView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (channel != null) {
			// Reloads the channel page each time the fragment resumes.
			channel.reloadPage(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (channel != null) {
			outState.putInt("state_index", channel.getSlot());
		}
		// Saved even when there is no channel, so the tab survives recreation.
		outState.putInt("tab_index", tabIndex);
		super.onSaveInstanceState(outState);
	}

}
