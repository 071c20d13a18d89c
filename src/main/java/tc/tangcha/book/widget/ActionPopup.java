/*
 * Shows a small popup, inflated from the action layout, just above a given point. The popup does
 * not take focus. The constructor builds and configures the window once. showAbove then measures
 * the content with no size limit and lifts the window by the content's height plus the configured
 * spacing. The popup's bottom edge therefore sits that far above the anchor.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import tc.tangcha.book.R;
import tc.tangcha.library.text.layout.config.SettingsHolder;

public final class ActionPopup extends PopupWindow {
	
	View contentView;

	public ActionPopup(Context context) {
		super(context);
		final View contentView = LayoutInflater.from(context).inflate(R.layout.action_popup, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.contentView = contentView;
		
		this.setTouchable(true);
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.display_popup_anim_style);
		// A non-null background drawable is what lets outside touches dismiss a PopupWindow on
		// older platform versions.
		this.setBackgroundDrawable(new BitmapDrawable());
		setContentView(contentView);
	}
	
	public final void showAbove(View parent, int anchorX, int anchorY) {
		// The content must be measured before it is read, because it may not have been laid out
		// yet. Example: anchorY 500, measured height 80 and spacing 10 put the popup's top at 410.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		this.showAtLocation( parent, Gravity.NO_GRAVITY, anchorX, anchorY -contentView.getMeasuredHeight() - SettingsHolder.getInstance().spacing.getValue());

	}
}
