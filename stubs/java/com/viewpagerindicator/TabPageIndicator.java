// Stand-in for a tab strip above a ViewPager (ViewPagerIndicator): one tab per page, showing the icon
// (the highlighted icon for the current page) and the label from the pager's adapter, which
// implements IconPagerAdapter.
// Clicking a tab selects its page; page-change events are passed on to the listener set on it.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Makes one tab per page of the pager and follows its page changes. */
	public void setViewPager(ViewPager viewPager) {
		if (pager != null) {
			pager.removeOnPageChangeListener(this);
		}
		pager = viewPager;
		pager.addOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager with no adapter gets no tabs here, whereas the library's indicator throws
		// IllegalStateException.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			// Labels come from IconPagerAdapter.getTitle, and the adapter is cast without a check,
			// whereas the library takes labels from PagerAdapter.getPageTitle and uses
			// IconPagerAdapter only when the adapter implements it.
			tab.setText(((IconPagerAdapter) adapter).getTitle(i));
			tab.setOnClickListener(v -> pager.setCurrentItem(position));
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(pager.getCurrentItem());
	}

	/** The listener that receives the pager's page-change events. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	private void select(int current) {
		IconPagerAdapter icons = (IconPagerAdapter) pager.getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			Bitmap icon = i == current ? icons.getSelectedIcon(i) : icons.getIcon(i);
			tab.setSelected(i == current);
			tab.setCompoundDrawablesWithIntrinsicBounds(null,
					icon == null ? null : new BitmapDrawable(getResources(), icon), null, null);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
