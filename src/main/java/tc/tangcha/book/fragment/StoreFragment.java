/*
 * Builds four BookWebController channels for /items/purchased, /items, /items/latest and
 * /items/top. A ViewPager shows them, and its ChannelFragment children look each one up by index
 * through getChannel. selectedTab tracks the visible page. It comes from the arguments or the
 * last_selected_tab preference, and StorePageChangeListener updates it; refresh and back both act
 * on that channel. onStart compares the account version with the one seen at the previous start,
 * and when it changed, clears cookies and reloads every channel.
 */
package tc.tangcha.book.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.viewpagerindicator.TabPageIndicator;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.BookBaseActivity;
import tc.tangcha.book.activity.SearchDialogActivity;
import tc.tangcha.book.adapter.ThumbnailPagerAdapter;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.widget.BookWebController;
import tc.tangcha.sync.callbacks.SyncManager;

public final class StoreFragment extends BaseFragment {

	/**
	 * The array index equals each controller's slot, which child fragments save and pass back to
	 * getChannel.
	 */
	BookWebController[] channels;

    /**
     * -2 means no start has happened yet, so the first onStart only records the version.
     */
    private int lastVersion = -2;
    
	/**
	 * Defaults to the featured channel at index 1.
	 */
	int selectedTab = 1;

	@Override
	public void onPageSelected(int itemId) {
		switch (itemId) {
		case R.id.ic_tab_bar_refresh:
			// Refresh reloads only the visible channel.
			channels[selectedTab].reloadPage(false);
			break;

		case R.id.ic_menu_search:
			Intent intent = new Intent(getActivity(), SearchDialogActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public final boolean isFinished() {
		// Back first goes back in the visible channel's history, and only when that fails does the
		// activity's handleBack run. The method always returns true.
		if (!channels[selectedTab].goBack()) {
			activity.handleBack();
		}
		return true;
	}
	
	public final BookWebController getChannel(int index) {
		// Out-of-range indexes give null, which ChannelFragment treats as no channel and answers
		// with no view.
		if (index >= 0 && index < channels.length) {
			return channels[index];
		} else {
			return null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Resources res = getResources();
		// The length of 4 matches the slots 0 to 3 passed to the controllers below.
		channels = new BookWebController[4];
		BookBaseActivity activity = (BookBaseActivity) getActivity();
		channels[0] = new BookWebController(0, res.getString(R.string.title_store), getString(R.string.path_store), BitmapFactory.decodeResource(res, R.drawable.my_books_icon), BitmapFactory.decodeResource(res, R.drawable.my_books_icon_highlighted), StoreUrls.absoluteUrl("/items/purchased?device=android"), activity);
		channels[1] = new BookWebController(1, getString(R.string.title_featured), getString(R.string.path_store), BitmapFactory.decodeResource(res, R.drawable.featured_icon), BitmapFactory.decodeResource(res, R.drawable.featured_icon_highlighted), StoreUrls.absoluteUrl("/items?device=android"), activity);
		channels[2] = new BookWebController(2, res.getString(R.string.title_new_releases), getString(R.string.path_store), BitmapFactory.decodeResource(res, R.drawable.new_arrivals_icon), BitmapFactory.decodeResource(res, R.drawable.new_arrivals_icon_highlighted), StoreUrls.absoluteUrl("/items/latest?device=android"), activity);
		channels[3] = new BookWebController(3, res.getString(R.string.title_top_chart), getString(R.string.path_store), BitmapFactory.decodeResource(res, R.drawable.top_charts_icon), BitmapFactory.decodeResource(res, R.drawable.top_charts_icon_highlighted), StoreUrls.absoluteUrl("/items/top?device=android"), activity);
		// The cookie sync instance is created and cookies are enabled before the pager's children
		// load any channel page.
		CookieSyncManager.createInstance(getActivity());
		CookieManager.getInstance().setAcceptCookie(true);
		Bundle arguments = getArguments();
		// A StoreView argument wins and is saved as the last tab. With no argument the lookup
		// yields -1, and the saved tab is used instead, defaulting to 1. For example, an argument
		// of 3 stores 3 and selects channel 3.
		int index = -1;
		if (arguments != null) {
			index = arguments.getInt("StoreView", -1);
		}
		SharedPreferences prefs = getPrefs();
		if (index == -1) {
			index = prefs.getInt("last_selected_tab", 1);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("last_selected_tab", index);
			editor.commit();
		}
		selectedTab = index;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.store_pager);
		// One page on each side stays alive, so neighbouring channel fragments keep their views.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(30);
		ThumbnailPagerAdapter adapter = new ThumbnailPagerAdapter(
				getChildFragmentManager(), channels);
		viewPager.setAdapter(adapter);
		TabPageIndicator titleIndicator = (TabPageIndicator) view.findViewById(R.id.store_tabs);
		titleIndicator.setViewPager(viewPager);
		// The listener goes on the indicator, which passes on page changes from the pager it
		// wraps.
		titleIndicator.setOnPageChangeListener(new StorePageChangeListener(this));
		viewPager.setCurrentItem(selectedTab);
		return view;
	}

	@Override
	public void onDestroy() {
		// Saved so that the next onCreate without a StoreView argument reopens the same tab.
		getPrefs().edit().putInt("last_selected_tab", selectedTab).commit();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Search and refresh are the store's clickable menu items.
		setMenuItems(new int[] { R.id.ic_menu_search, R.id.ic_tab_bar_refresh });
		hideMenuItems(R.id.menu_search, R.id.menu_store, R.id.menu_settings);
	}

	@Override
	public void onStart() {
		// Compared below with the version recorded at the previous start of this same instance.
		int version = SyncManager.getAccount().userId.getVersion();
		// Drop cookies and reload every channel when the account state changed since the last start
		if (lastVersion != -2 && lastVersion != version) {
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();
			for (BookWebController channel : channels) {
				channel.reloadPage(true);
			}
		}
		// Recorded on every start, so each change of version triggers a single reset.
		lastVersion = version;
		super.onStart();
	}

}
