/*
 * LinearLayout parameters that fall back to wrap_content for any missing width or height
 * attribute.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LinearParams extends LinearLayout.LayoutParams {
	public LinearParams() {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public LinearParams(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	@Override
	protected final void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
		// The base implementation requires both layout_width and layout_height; here a missing one
		// becomes WRAP_CONTENT.
		if (array.hasValue(widthAttr)) {
			width = array.getLayoutDimension(widthAttr, "layout_width");
		} else {
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (array.hasValue(heightAttr)) {
			height = array.getLayoutDimension(heightAttr, "layout_height");
		} else {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
}
