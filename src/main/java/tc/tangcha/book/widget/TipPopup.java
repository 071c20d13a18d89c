/*
 * Focusable tip popup that wraps a caller-supplied layout in a decoration layout with left and
 * right arrows. The constructor inflates the decoration, adds the content to its content_container
 * and sets up the window. getContentView returns the inner content, not the decoration.
 * showAtAnchor places the tip below a view, and showAtPoint places it above or below a point. Each
 * measures the decoration, places it horizontally, then calls positionArrow to show one arrow and
 * move it toward the anchor x.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import tc.tangcha.book.R;
import tc.tangcha.book.store.ViewUtils;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.util.ScreenUtils;

public final class TipPopup extends PopupWindow {
	/**
	 * The caller's inflated layout; getContentView returns it.
	 */
	protected View contentView;
	protected View leftArrow;
	protected View rightArrow;
	
	/**
	 * Decoration root holding both arrows and the content; the window shows this view.
	 */
	protected View contentContainer;
	
	protected WindowManager windowManager;

	public TipPopup(Context context, int contentViewId) {
		this(context, contentViewId, (byte) 0);
	}

	public TipPopup(Context context, int contentViewId, byte variant) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		contentContainer = layoutInflater.inflate(R.layout.pop_tip_decor, null);
		contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		contentView = layoutInflater.inflate(contentViewId, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ViewGroup decorContainer = (ViewGroup)contentContainer.findViewById(R.id.content_container);
		decorContainer.addView(contentView);

		leftArrow = contentContainer.findViewById(R.id.left_arrow);
		rightArrow = contentContainer.findViewById(R.id.right_arrow);

		
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable with outside-touchable set lets taps outside dismiss the tip.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.display_popup_anim_style);
		setContentView(contentContainer);
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		ViewUtils.setSoftwareLayer(contentContainer);
		ViewUtils.setSoftwareLayer(contentView);
	}

	/**
	 * Callers get the inner content, not the decoration that setContentView installed.
	 */
	@Override
	public final View getContentView() {
		return contentView;
	}
	
	/**
	 * Shows one arrow and hides the other. It keeps the arrow's centre at least 22dp plus half the
	 * arrow width from either edge of the decoration, then stores the matching left margin. The
	 * caller must have measured contentContainer first. Example, taking 22dp as 44px: a 300px
	 * decoration and a 20px arrow allow centres 54..246, so anchorX 20 becomes centre 54 and
	 * margin 44.
	 */
	private void positionArrow(int anchorX, boolean anchorRight) {
		if (anchorRight) {
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.GONE);
		} else {
			rightArrow.setVisibility(View.GONE);
			leftArrow.setVisibility(View.VISIBLE);
		}

		View arrow = (anchorRight ? rightArrow : leftArrow);
		int arrowWidth = arrow.getMeasuredWidth();

		int minLeftMargin = ScreenUtils.dpToPx(22) + arrowWidth / 2;
		int maxLeftMargin = contentContainer.getMeasuredWidth() - ScreenUtils.dpToPx(22) - arrowWidth / 2;
		int leftMargin = Math.min(Math.max(anchorX, minLeftMargin), maxLeftMargin);
		leftMargin -= arrowWidth / 2;

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		params.leftMargin = leftMargin;
	}
	
	/**
	 * Puts the tip just below parent. It goes to the right edge of the screen when the anchor's
	 * centre is in the right half, and is centred otherwise. The right arrow then points at the
	 * anchor centre. Example: screen 1080, tip 600 and anchor centre 900 give x 480 and an arrow
	 * target of 420 inside the tip.
	 */
	public final void showAtAnchor(View parent) {
		final int[] anchorLocation = new int[2];
		parent.getLocationOnScreen(anchorLocation);

		// Screen coordinates of the anchor view.
		final Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0] + parent.getWidth(), anchorLocation[1] + parent.getHeight());

		contentContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int contentWidth = contentContainer.getMeasuredWidth();
		int contentHeight = contentContainer.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		boolean onRight = anchorRect.centerX() > screenWidth / 2;

		int x = onRight ? screenWidth - contentWidth : (screenWidth - contentWidth) / 2;
		int y = anchorRect.bottom;

		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);

		int contentAnchorX = anchorRect.centerX() - x;

		positionArrow(contentAnchorX, true);
	}

	/**
	 * Centres the tip horizontally. With anchorOnBottom, the tip goes below anchorY by half the
	 * spacing setting and shows the right arrow. Otherwise it goes above by its own height plus
	 * the full spacing and shows the left arrow. Either arrow aims at anchorX. Example: spacing
	 * 20, height 100 and anchorY 500 give y 510 below or 380 above.
	 */
	public final void showAtPoint(View parent, int anchorX, int anchorY, boolean anchorOnBottom) {
		contentContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int contentHeight = contentContainer.getMeasuredHeight();
		int contentWidth = contentContainer.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		boolean onRight = anchorOnBottom;

		int x = (screenWidth - contentWidth) / 2;
		int y = anchorOnBottom ? SettingsHolder.getInstance().spacing.getValue() / 2 + anchorY : anchorY - contentHeight - SettingsHolder.getInstance().spacing.getValue();

		final int contentAnchorX = anchorX - x;
		// Unlike showAtAnchor, here the arrow is placed before the window is shown.
		positionArrow(contentAnchorX, onRight);

		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}

}
