/*
 * Places a handle and a content view, found by ids from the layout attributes, according to the
 * shown width, and animates that width with messages to its own handler. moveTo sets a target and
 * starts the frames. doAnimation steps the width and requests layout; once the target is reached
 * it updates expanded and runs the open or close callback. Measuring and layout use the views that
 * onFinishInflate looks up.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import tc.tangcha.book.R;

/**
 * A drawer that slides its content in from the right edge of the screen: the handle sits at that
 * edge while the drawer is closed and moves with the content's left side while it opens. A click
 * on the handle opens or closes it; the slider named in the layout is told of each change.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	/**
	 * Message code for an animation frame. moveTo removes any pending one before sending, so only
	 * one chain of frames runs.
	 */
	static final int MSG_ANIMATE = 1000;
	/**
	 * Delay in milliseconds between frames; with ten steps, a full slide takes about ten frames.
	 */
	private static final int FRAME_DELAY = 16;
	private static final int FRAME_COUNT = 10;

	/**
	 * While locked, handle clicks are ignored.
	 */
	boolean locked;
	/**
	 * Changes only when an animation reaches its target, so isOpened stays false while the drawer
	 * is still sliding open.
	 */
	boolean expanded;
	NavSlider slideListener;

	/**
	 * Resource ids are read once from the styled attributes and are 0 when an attribute is absent.
	 */
	private final int handleId;
	private final int contentId;
	private final int sliderId;
	private final DrawerHandler handler = new DrawerHandler(this, (byte) 0);

	private View handle;
	private View content;
	private OpenCallback openCallback;
	private CloseCallback closeCallback;

	/**
	 * How far the content is pulled out: from 0 (closed) to the content's width (open).
	 */
	private int shown;
	/**
	 * The shown width the current animation moves towards: 0 or the content width.
	 */
	private int target;
	/**
	 * Set from moveTo until the target is reached; while it is set, onMeasure leaves shown alone.
	 */
	private boolean animating;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, 0, 0);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		sliderId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_slider, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		slideListener = (NavSlider) findViewById(sliderId);
		handle.setOnClickListener(new DrawerClickListener(this, (byte) 0));
		// The slider fades back in after each change, once it has moved its tip to the other side.
		openCallback = new OpenTransition(this, slideListener, newFadeIn());
		closeCallback = new CloseTransition(this, slideListener, newFadeIn());
		// The drawer starts closed.
		slideListener.onClose();
	}

	private static Animation newFadeIn() {
		Animation animation = new AlphaAnimation(0.3f, 1f);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * The content fills the drawer less the handle.
	 */
	private int getContentWidth() {
		// Clamped at 0, so a drawer narrower than its handle never gives a negative width.
		return Math.max(0, getMeasuredWidth() - handle.getMeasuredWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		// The handle is measured from the drawer's own specs and keeps its natural size. The
		// content is then forced to exactly the remaining width and the full height.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		content.measure(MeasureSpec.makeMeasureSpec(getContentWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// When open and idle, shown is reset to the content width, so after a size change such as
		// rotation the drawer stays fully open.
		if (expanded && !animating) {
			shown = getContentWidth();
		}
	}

	/**
	 * The handle and the content follow the shown width from the right edge; the handle is centred
	 * from top to bottom and the content fills the drawer's height.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: a 400 wide drawer with a 40 wide handle and shown at 180 puts the content's
		// left edge at 220 and the handle from 180 to 220. When closed, the content starts at 400,
		// off the right edge.
		int contentLeft = r - l - shown;
		int handleTop = (b - t - handle.getMeasuredHeight()) / 2;
		handle.layout(contentLeft - handle.getMeasuredWidth(), handleTop, contentLeft, handleTop + handle.getMeasuredHeight());
		content.layout(contentLeft, 0, contentLeft + getContentWidth(), content.getMeasuredHeight());
	}

	public final boolean isOpened() {
		return expanded;
	}

	public final void open() {
		moveTo(getContentWidth());
	}

	public final void close() {
		moveTo(0);
	}

	private void moveTo(int position) {
		target = position;
		animating = true;
		// A new move cancels any pending frame and continues from the current shown width, so
		// reversing in mid-slide turns around without a jump.
		handler.removeMessages(MSG_ANIMATE);
		handler.sendEmptyMessage(MSG_ANIMATE);
	}

	/**
	 * One animation frame: the content moves a tenth of its width towards the target, and the
	 * next frame is asked for until it arrives.
	 */
	final void doAnimation() {
		if (!animating) {
			return;
		}
		// A tenth of the content width and at least 1. A 360 pixel content moves 36 per frame; a
		// content under 10 pixels wide moves one pixel per frame.
		int step = Math.max(1, getContentWidth() / FRAME_COUNT);
		if (shown < target) {
			shown = Math.min(target, shown + step);
		} else {
			shown = Math.max(target, shown - step);
		}
		// A frame changes only shown and asks for layout; onLayout does the moving.
		requestLayout();
		if (shown != target) {
			handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_DELAY);
			return;
		}
		animating = false;
		// The callbacks run only when the open state actually changes, so closing an already
		// closed drawer fires nothing.
		boolean open = target > 0;
		if (open != expanded) {
			expanded = open;
			if (open) {
				openCallback.onOpen();
			} else {
				closeCallback.onClose();
			}
		}
	}
}
