/*
 * Keeps StoreFragment.selectedTab in step with the pager and loads the initial page of the newly
 * selected channel, ignoring scroll events. Because selectedTab changes here, refresh, back and
 * the saved last tab all follow the visible page.
 */
package tc.tangcha.book.fragment;

import android.support.v4.view.ViewPager;

final class StorePageChangeListener implements ViewPager.OnPageChangeListener {

	final StoreFragment fragment;
	
	StorePageChangeListener(StoreFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public final void onPageScrollStateChanged(int position) {}
	
	@Override
	public final void onPageSelected(int position) {
		fragment.selectedTab = position;
		fragment.channels[position].loadInitialPage();
	}
	
}
