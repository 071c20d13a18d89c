/*
 * Vertical page-navigation slider that draws a thumb at a height proportional to progress/max.
 * While dragging, a floating tip shows the chapter title and page number. A drag begins only from
 * a touch near the thumb, and each touch y is mapped to a page. setProgress repaints the thumb,
 * refreshes the tip text and moves the tip beside the slider; releasing or cancelling jumps the
 * reader to that page. showPagePopup opens a second, focusable popup to confirm a jump, and
 * onOpen/onClose choose which side of the slider both popups open on. onFinishInflate creates both
 * popups, so it must run before any touch or progress call.
 */
package tc.tangcha.book.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.OverlayWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.sync.ReaderView;

public class NavSlider extends ImageView implements OpenCallback, CloseCallback {
	public NavSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the styleable is read as the thumb. The constructor uses it right away, so
		// this attribute must be set.
		final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.NavSlider, 0, 0);

		thumbDrawable = styled.getDrawable(0);

		TypedValue tv = new TypedValue();
		Resources.Theme theme = context.getTheme();

		// The tip's two background resources are resolved from theme attributes, so they follow
		// the active theme.
		theme.resolveAttribute(R.attr.navSliderLeftBackground, tv, true);
		leftBackground = tv.resourceId;

		theme.resolveAttribute(R.attr.navSliderRightBackground, tv, true);
		rightBackground = tv.resourceId;

		styled.recycle();

		setImageDrawable(thumbDrawable);

		// These defaults hold until setProgressAndMax supplies the real page count. Several
		// methods divide by max.
		progress = 0;
		max = 1000;

		thumbHeight = (float) thumbDrawable.getIntrinsicHeight() / 1;
		// Top and bottom padding each equal the thumb height, so the thumb stays inside the view
		// when centred at either end of the track.
		setPadding(0, thumbDrawable.getIntrinsicHeight(), 0, thumbDrawable.getIntrinsicHeight());

		// Keeps onDraw enabled so the custom thumb drawing runs.
		setWillNotDraw(false);
		setClickable(true);
	}

	/**
	 * Maps the touch y to a progress value: above the track gives 0, below it gives max, and in
	 * between the fraction along the track. Example: height 600, padding 40 each and y 300 give
	 * (300-40)/520 = 0.5; with max 1000, progress becomes 500.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		float progressPercent = 0;
		final int canvasHeight = this.getHeight();
		final int topPadding = this.getPaddingTop();
		final int bottomPadding = this.getPaddingBottom();
		final int y = (int)event.getY();

		if (y < topPadding) {
			progressPercent = 0;
		} else if (y > canvasHeight - bottomPadding) {
			progressPercent = 1;
		} else {
			progressPercent = (float)(y - topPadding) / (canvasHeight - topPadding - bottomPadding);
		}

		final int progress = (int)(0.0F + progressPercent * this.getMax());
		this.setProgress(progress);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		// While PagerManager reports loading, returning false declines the whole gesture.
		if (PagerManager.loading) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setPressed(true);

			// This state makes the thumb drawable show its pressed look.
			int[] pressState = { android.R.attr.state_window_focused, android.R.attr.state_pressed };
			thumbDrawable.setState(pressState);

			View contentView = touchPopup.getContentView();
			View arrow = contentView.findViewById(R.id.content_container);

			// When anchored right, the container is left-aligned with a margin of 25 + thumb width
			// + 3 pixels and gets leftBackground. The other branch mirrors this on the right with
			// rightBackground.
			if (anchorRight) {
				final int containerLeftMargin = 25;
				final int arrowLeftMargin = 3;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
				int leftMargin = containerLeftMargin + thumbDrawable.getIntrinsicWidth() + arrowLeftMargin;
				params.leftMargin = leftMargin;
				arrow.setLayoutParams(params);
				arrow.setBackgroundResource(leftBackground);
			} else {
				final int containerRightMargin = 25;
				final int arrowRightMargin = 3;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
				int rightMargin = containerRightMargin + thumbDrawable.getIntrinsicWidth() + arrowRightMargin;
				params.rightMargin = rightMargin;
				arrow.setLayoutParams(params);
				arrow.setBackgroundResource(rightBackground);
			}

			// These are sizes from the popup content's last layout, so they are zero before the
			// popup has been laid out once.
			int popupHeight = contentView.getHeight();
			int popupWidth = contentView.getWidth();

			dragging = true;
			int x = anchorRight ? getLeft() + getWidth() : getLeft() - popupWidth;
			int y = (int) (getTop() + getHeight() * ((float) (getMax() - getProgress()) / getMax()) + thumbHeight / 2 );
			touchPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y - popupHeight / 2 );

			// Calling this right after showing moves the popup to the touched page through
			// setProgress's update call.
			updateProgressFromTouch(event);
			break;

		case MotionEvent.ACTION_MOVE:
			updateProgressFromTouch(event);
			break;

		// ACTION_UP has no break, so it falls through to the cancel branch: a release records the
		// final position and then also jumps to that page.
		case MotionEvent.ACTION_UP:
			updateProgressFromTouch(event);

		case MotionEvent.ACTION_CANCEL:
			jumpToSelectedPage();
			this.setPressed(false);
			invalidate();
			break;

		default:
			break;
		}

		// Consuming each event keeps the rest of the gesture coming to this view.
		return true;
	}

	int windowTop;

	/**
	 * Track length in pixels: view height minus both paddings, which the constructor sets to the
	 * thumb height.
	 */
	private int getAvailableHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Turns the touch y into a progress value and measures its distance from the current progress
	 * as a fraction of max. Unless a drag is running, touches farther away than one thumb height
	 * of track are refused. Example: with track 520 and thumb 40, viewRate is about 0.077. With
	 * max 1000 and progress 500, a touch mapping to 600 has distance 0.1 and is dropped.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int contentHeight = getAvailableHeight();
		float scrollY = ev.getY() - getPaddingTop();
		int scrollExtent = getMax();
		int scrollRange = contentHeight;
		int thumbOffset = (int) (scrollExtent * scrollY / scrollRange);
		int thumbHeight = thumbDrawable.getIntrinsicHeight();
		float distance = Math.abs((float) (thumbOffset - getProgress()) / getMax());

		float viewRate = (float) thumbHeight / contentHeight;

		// Once dragging has started, every event passes through so the thumb can follow the finger
		// anywhere.
		if (dragging || !(distance > viewRate)) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// The thumb's centre sits progress/max of the way down the track. Example: track 520 and
		// progress 250 of 1000 give tx 130, so the drawable is drawn from 130 + paddingTop -
		// thumbHeight/2.
		final float scale = (float) this.getProgress() / this.getMax();

		final int availableHeight = this.getAvailableHeight();
		final int tx = (int) (availableHeight * scale);
		canvas.translate(0 + this.getPaddingLeft(), tx + this.getPaddingTop() - thumbHeight / 2);
		thumbDrawable.draw(canvas);
		canvas.restore();
	}

	private float thumbHeight;

	Drawable thumbDrawable;

	/**
	 * max is set first so that setProgress's position math already uses the new page count.
	 */
	public final void setProgressAndMax(int progress, int max) {
		this.max = max;
		this.setProgress(progress);
	}

	int progress;
	int max;

	int getMax() {
		return max;
	}

	int getProgress() {
		return progress;
	}

	/**
	 * Stores the value, repaints, and refreshes the tip's title and 1-based page label when page
	 * text is loaded. It then re-measures the tip and moves it beside the thumb. With no app
	 * holder, only the value and the repaint happen.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();

		AppHolder appHolder = AppHolder.instance;
		if (appHolder != null) {
			PageText pageText = appHolder.pageText;
			if (pageText != null) {
				String title = pageText.getTitle(progress, false);
				// A page with no title shows an empty title line.
				if (title == null) {
					title = "";
				}
				titleView.setText(title);
				pageNumberView.setText("第 " + (progress + 1) + " 页");
			}

			View contentView = touchPopup.getContentView();
			// The text has just changed, so the content is measured again to get the new size used
			// for centring.
			contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			contentView.requestLayout();
			int popupHeight = contentView.getMeasuredHeight();
			int popupWidth = contentView.getMeasuredWidth();

			int x = anchorRight ? getLeft() + getWidth() : getLeft() - popupWidth;
			// y uses the same top-down mapping as onDraw. The top of the window's visible frame is
			// added as an offset, and -1 for width and height keeps the popup's current size.
			int y = (int) (getTop() + getPaddingTop() + getAvailableHeight() * ((float) progress / max));
			// getContext is cast to Activity, so this view must be inflated with an Activity
			// context.
			Rect rect = new Rect();
			((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			windowTop = rect.top;
			touchPopup.update(x, y - popupHeight / 2 + windowTop, -1, -1);
		}
	}

	/**
	 * Ends a drag and navigates, but only when the current activity is an ActivityHost. It resets
	 * the thumb state, clears dragging and hides the tip. It then asks the reader to go to the
	 * 0-based page in progress and redraws the overlay if one is found.
	 */
	final void jumpToSelectedPage() {
		Activity activity = MessageHelper.getActivity();
		if (activity != null && activity instanceof ActivityHost) {
			int[] pressState = { android.R.attr.state_empty };
			thumbDrawable.setState(pressState);
			dragging = false;
			touchPopup.dismiss();
			// The app holder is cast to ReaderView here and is used without a null check.
			ReaderView reader = (ReaderView) AppHolder.instance;
			reader.runAction("goToPage", Integer.valueOf(progress));
			OverlayWidget overlayWidget = (OverlayWidget) activity.findViewById(R.id.overlay);
			if (overlayWidget != null) {
				overlayWidget.invalidateOverlay();
			}
		}
	}

	private TextView titleView;
	private TextView pageNumberView;

	private PopupWindow touchPopup;

	/**
	 * Builds the tip popup and the page-jump popup once the view has been inflated; the touch and
	 * progress code reads both.
	 */
	@Override
	protected void onFinishInflate() {
		final View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.page_nav_tip, null);
		ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		contentView.setLayoutParams(contentParams);

		titleView = (TextView) contentView.findViewById(R.id.page_title);
		pageNumberView = (TextView) contentView.findViewById(R.id.page_number);

		touchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		View pageJumpContent = LayoutInflater.from(getContext()).inflate(R.layout.page_jump_content, null);
		pageJumpPopup = new PopupWindow(pageJumpContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		pageJumpPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pageJumpPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background together with focusable and outside-touchable lets this popup take key
		// focus and close on outside taps.
		pageJumpPopup.setBackgroundDrawable(new BitmapDrawable());
		pageJumpPopup.setTouchable(true);
		pageJumpPopup.setFocusable(true);
		pageJumpPopup.setOutsideTouchable(true);

		super.onFinishInflate();
	}

	/**
	 * Side the popups open on: true places them right of the slider. onOpen sets it to true and
	 * onClose to false.
	 */
	private boolean anchorRight = true;

	private int rightBackground;

	private int leftBackground;

	@Override
	public final void onOpen() {
		anchorRight = true;
	}

	@Override
	public final void onClose() {
		anchorRight = false;
	}

	public final boolean isDragging() {
		return dragging;
	}

	private boolean dragging = false;

	PopupWindow pageJumpPopup;

	/**
	 * Fills the confirmation popup with the title and 1-based number of pageIndex. It wires OK to
	 * jump there and Cancel to dismiss, then shows the popup beside the slider at that page's
	 * height. Each call installs new listeners in place of the previous ones. Nothing is shown
	 * when no page text is loaded.
	 */
	public final void showPagePopup(final int pageIndex) {
		AppHolder appHolder = AppHolder.instance;
		PageText pageText = appHolder.pageText;
		if (pageText != null) {
			View container = pageJumpPopup.getContentView();
			TextView jumpTitleView = (TextView) container.findViewById(R.id.page_jump_title);
			TextView jumpHintView = (TextView) container.findViewById(R.id.page_jump_hint);
			String jumpTitle = pageText.getTitle(pageIndex, false);
			if (jumpTitle == null) {
				jumpTitle = "";
			}
			jumpTitleView.setText(jumpTitle);
			jumpHintView.setText("第 " + (pageIndex + 1) + " 页");

			Button okBtn = (Button) container.findViewById(R.id.jump_to_page_ok);
			Button cancelBtn = (Button) container.findViewById(R.id.jump_to_page_cancel);

			okBtn.setOnClickListener(new PageJumpListener(this, pageIndex));
			cancelBtn.setOnClickListener(new CancelClickListener(this));

			View arrow = container.findViewById(2131165251);

			container.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			container.requestLayout();
			int popupHeight = container.getMeasuredHeight();
			int popupWidth = container.getMeasuredWidth();

			// The position math matches setProgress, with pageIndex in place of progress.
			int x = anchorRight ? getLeft() + getWidth() : getLeft() - popupWidth;
			int y = (int) (getTop() + getPaddingTop() + getAvailableHeight() * ((float) pageIndex / max));

			Rect rect = new Rect();
			((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			windowTop = rect.top;
			
			String ratio = y+" "+popupHeight/2+" "+windowTop;

			pageJumpPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y - popupHeight / 2 + windowTop);
			
			// After showing, the arrow's top padding is set so that its lower part meets the
			// popup's vertical middle, where y points. Example: popup 120, arrow measured 50 with
			// top padding 10 gives height 40 and a new top padding of 20.
			arrow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			arrow.requestLayout();
			int height = arrow.getMeasuredHeight()-arrow.getPaddingTop();
			arrow.setPadding(0, popupHeight / 2-height, 0, 0);
		}
	}
}
