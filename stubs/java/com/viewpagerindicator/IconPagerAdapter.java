// Stand-in for the tab strip's icon adapter: the pager adapter tells TabPageIndicator each tab's
// icon, highlighted icon and label.
package com.viewpagerindicator;

import android.graphics.Bitmap;

/**
 * The library's IconPagerAdapter asks only for an icon resource id and a count, with no selected
 * icon or title.
 */
public interface IconPagerAdapter {
	/** The icon of the tab at position. */
	Bitmap getIcon(int position);

	/** The icon of the tab at position while it is selected. */
	Bitmap getSelectedIcon(int position);

	/** The label of the tab at position. */
	String getTitle(int position);
}
