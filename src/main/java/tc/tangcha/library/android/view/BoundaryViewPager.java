/*
 * Extends ViewPager to notice when a drag pushes past the first or last page. On each move event,
 * onTouchEvent reads ViewPager's private drag fields by reflection and works out where the scroll
 * would land. It then calls the subclass's onLeftEdge or onRightEdge hook before ViewPager handles
 * the event as usual. showMessage remembers the last shown resource id and posts a DelayedReset on
 * the main-thread handler, which clears that id after one second.
 */
package tc.tangcha.library.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

public abstract class BoundaryViewPager extends ViewPager {

	/**
	 * Shared by all instances and bound to the main looper, so the reset runs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Resource id of the message now shown: -1 before any message and 0 after a reset. A call with
	 * the id already held is ignored until DelayedReset clears it.
	 */
	volatile int messageResId = -1;

	/**
	 * Reads a field declared on ViewPager itself from this instance, and returns null when the
	 * field is absent or inaccessible.
	 */
	private Object getPrivateField(final String fieldName) {
		Object field = null;

		try {
			Field privateField = ViewPager.class.getDeclaredField(fieldName);

			privateField.setAccessible(true);

			field = privateField.get(this);
		} catch (NoSuchFieldException ignored) {
		} catch (IllegalAccessException ignored) {
		}

		return field;
	}

	public BoundaryViewPager(Context context) {
		super(context);
	}

	public BoundaryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract void onLeftEdge();

	protected abstract void onRightEdge();

	protected final synchronized void showMessage(final int resId) {
		if (messageResId != resId) {
			messageResId = resId;
			// While pages are loading, the loading message replaces the requested one and becomes
			// the remembered id.
			if(PagerManager.loading){
				messageResId = R.string.loading_message;
			}
			MessageHelper.dismissAll();
			MessageHelper.showSuccess(getContext().getString(messageResId));

			// Clears the remembered id after one second so the same message can be shown again.
			handler.postDelayed(new DelayedReset(this), 1000L);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masking drops the pointer index bits, so a multi-touch move still matches ACTION_MOVE.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_MOVE) {
			final boolean mIsBeingDragged = (Boolean) getPrivateField("mIsBeingDragged");
			final int mActivePointerId = (Integer) getPrivateField("mActivePointerId");
			final float mLastMotionX = (Float) getPrivateField("mLastMotionX");
			final float mFirstOffset = (Float) getPrivateField("mFirstOffset");
			final float mLastOffset = (Float) getPrivateField("mLastOffset");

			if (mIsBeingDragged) {
				final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
				final float x = MotionEventCompat.getX(ev, activePointerIndex);

				// Scroll position this move would produce: a finger moving left from 500 to 480
				// adds 20 to getScrollX().
				final float scrollX = (mLastMotionX - x) + getScrollX();
				final int widthWithMargin = getWidth();
				final float leftBound = widthWithMargin * mFirstOffset;
				final float rightBound = widthWithMargin * mLastOffset;

				// With width 1000 and offsets 0 and 4, the bounds are 0 and 4000, so a rightward
				// drag at scroll 0 gives scrollX -20 and onLeftEdge fires. The left hook also
				// needs a non-positive bound, while the right hook has no such check.
				if (scrollX < leftBound) {
					if (leftBound <= 0) {
						onLeftEdge();
					}
				} else if (scrollX > rightBound) {
					onRightEdge();
				}
			}
		}

		return super.onTouchEvent(ev);
	}

}
