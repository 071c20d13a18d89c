// Stand-in for the tab strip's icon adapter: the pager adapter tells b_2 each tab's icon,
// highlighted icon and label.
package com.viewpagerindicator;

import android.graphics.Bitmap;

public interface f {
	/** The icon of the tab at position. */
	Bitmap a(int position);

	/** The icon of the tab at position while it is selected. */
	Bitmap b(int position);

	/** The label of the tab at position. */
	String c(int position);
}
