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
 * A drawer that slides its content in from one edge of the screen: the handle sits at that edge
 * while the drawer is closed and moves with the content's far side while it opens. A click on the
 * handle opens or closes it; the slider named in the layout is told of each change.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
	/**
	 * Values of the direction attribute: the content comes in from the right, the bottom, the left
	 * or the top edge.
	 */
	private static final int RIGHT_TO_LEFT = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int TOP_TO_BOTTOM = 3;

	private static final int MSG_ANIMATE = 1000;
	private static final int FRAME_DELAY = 16;
	private static final int FRAME_COUNT = 10;

	/**
	 * While locked, handle clicks are ignored.
	 */
	boolean locked;
	boolean expanded;
	NavSlider slideListener;

	private final int direction;
	private final int handleId;
	private final int contentId;
	private final int sliderId;
	private final int topOffset;
	private final int bottomOffset;
	private final boolean allowSingleTap;
	private final boolean animateOnClick;
	private final DrawerHandler handler = new DrawerHandler(this, (byte) 0);

	private View handle;
	private View content;
	private OpenCallback openCallback;
	private CloseCallback closeCallback;

	/**
	 * How far the content is pulled out: from -bottomOffset (closed) to the content's length
	 * (open).
	 */
	private int shown;
	private int target;
	private boolean animating;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, 0, 0);
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, RIGHT_TO_LEFT);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		sliderId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_slider, 0);
		topOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		bottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		allowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		animateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		shown = -bottomOffset;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		slideListener = (NavSlider) findViewById(sliderId);
		if (allowSingleTap) {
			handle.setOnClickListener(new DrawerClickListener(this, (byte) 0));
		}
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

	private boolean isVertical() {
		return direction == BOTTOM_TO_TOP || direction == TOP_TO_BOTTOM;
	}

	/**
	 * The content comes in from the right or the bottom edge.
	 */
	private boolean isFromEnd() {
		return direction == RIGHT_TO_LEFT || direction == BOTTOM_TO_TOP;
	}

	private int getHandleLength() {
		return isVertical() ? handle.getMeasuredHeight() : handle.getMeasuredWidth();
	}

	/**
	 * The content fills the drawer less the handle and the top offset.
	 */
	private int getContentLength() {
		int length = isVertical() ? getMeasuredHeight() : getMeasuredWidth();
		return Math.max(0, length - getHandleLength() - topOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		int length = getContentLength();
		if (isVertical()) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY));
		} else {
			content.measure(MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (expanded && !animating) {
			shown = length;
		}
	}

	/**
	 * Along the drawer's axis the handle and the content follow the shown length; across it the
	 * handle is centred and the content fills the drawer.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = isVertical() ? b - t : r - l;
		int handleLength = getHandleLength();
		int contentLength = getContentLength();
		int handlePos;
		int contentPos;
		if (isFromEnd()) {
			handlePos = size - handleLength - shown;
			contentPos = size - shown;
		} else {
			handlePos = shown;
			contentPos = shown - contentLength;
		}
		if (isVertical()) {
			int handleLeft = (r - l - handle.getMeasuredWidth()) / 2;
			handle.layout(handleLeft, handlePos, handleLeft + handle.getMeasuredWidth(), handlePos + handleLength);
			content.layout(0, contentPos, content.getMeasuredWidth(), contentPos + contentLength);
		} else {
			int handleTop = (b - t - handle.getMeasuredHeight()) / 2;
			handle.layout(handlePos, handleTop, handlePos + handleLength, handleTop + handle.getMeasuredHeight());
			content.layout(contentPos, 0, contentPos + contentLength, content.getMeasuredHeight());
		}
	}

	public final boolean isOpened() {
		return expanded;
	}

	public final void open() {
		moveTo(getContentLength());
	}

	public final void close() {
		moveTo(-bottomOffset);
	}

	private void moveTo(int position) {
		target = position;
		if (animateOnClick) {
			animating = true;
			handler.removeMessages(MSG_ANIMATE);
			handler.sendEmptyMessage(MSG_ANIMATE);
		} else {
			shown = target;
			finishMove();
		}
	}

	/**
	 * One animation frame: the content moves a tenth of its length towards the target, and the
	 * next frame is asked for until it arrives.
	 */
	final void doAnimation() {
		if (!animating) {
			return;
		}
		int step = Math.max(1, (getContentLength() + bottomOffset) / FRAME_COUNT);
		if (shown < target) {
			shown = Math.min(target, shown + step);
		} else {
			shown = Math.max(target, shown - step);
		}
		if (shown == target) {
			animating = false;
			finishMove();
		} else {
			requestLayout();
			handler.sendEmptyMessageDelayed(MSG_ANIMATE, FRAME_DELAY);
		}
	}

	private void finishMove() {
		requestLayout();
		boolean open = target > -bottomOffset;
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
