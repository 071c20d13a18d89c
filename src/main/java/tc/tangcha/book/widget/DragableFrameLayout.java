/*
 * A frame layout that serves as a drop target when book items are dragged to reorder them. The
 * DropTargetView callbacks onDragEnter, onDragOver and onDragExit show or hide an insertion mark
 * on the left or right half. onDraw paints that mark beside the cover view found at inflation.
 * onDrop hands the positions from this view's and the target's BookItemHolder tags to the
 * ReorderListener. Touch and press states are mirrored onto the cover view so it shows the pressed
 * look.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import tc.tangcha.book.R;
import tc.tangcha.book.adapter.BookItemHolder;
import tc.tangcha.book.widget.drag.DragController;
import tc.tangcha.book.widget.drag.DropListener;
import tc.tangcha.book.widget.drag.DropTargetView;

public class DragableFrameLayout extends FrameLayout implements DropListener, DropTargetView {

	/** 画笔 */
	private Paint paint = new Paint();
	/** 是否显示插入提示 */
	boolean indicatorVisible = false;
	/** 插入提示的相对位置(0:无,1:左,2:右) */
	private int indicatorSide = 0;
	/**
	 * Mark drawn at the bottom of the vertical line; every constructor loads it through
	 * initIndicator.
	 */
	Drawable indicatorDrawable;
	/**
	 * Cover container found in onFinishInflate; onDraw, setPressed and onTouchEvent all
	 * dereference it, so the inflated layout must contain R.id.bookcover_container.
	 */
	View contentView;
	private ReorderListener dropListener;

	public DragableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIndicator();
	}

	public DragableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndicator();
	}

	public DragableFrameLayout(Context context) {
		super(context);
		initIndicator();
	}

	private void initIndicator() {
		indicatorDrawable = getContext().getResources().getDrawable(R.drawable.drag_indicator);
	}

	public void setDragController(DragController dragger) {
	}

	/** 拖拽离开 */
	@Override
	public final void onDragExit() {
		// Switching drawing off again means onDraw is skipped while no mark is shown.
		setWillNotDraw(true);
		indicatorVisible = false;
		indicatorSide = 0;
		invalidate();
	}

	/**
	 * 拖拽进入
	 * 
	 * @param x
	 */
	@Override
	public final void onDragEnter(int x) {

		// ViewGroups skip onDraw by default, so drawing has to be enabled for the mark to appear.
		setWillNotDraw(false);
		indicatorVisible = true;

		// 调整插入的相对位置(1:左侧,2:右侧)
		if (x > getWidth() / 2) {
			indicatorSide = 2;
		} else {
			indicatorSide = 1;
		}
		invalidate();
	}

	/**
	 * 拖拽结束或被重置
	 * 
	 * @param target
	 * @param leftHalf
	 */
	@Override
	public final void onDrop(View target, boolean leftHalf) {

		// Both this view's tag and the target's tag must be BookItemHolder, or the cast throws.
		BookItemHolder myHolder = (BookItemHolder) this.getTag();
		BookItemHolder targetHolder = (BookItemHolder) target.getTag();

		if (dropListener != null) {
			// leftHalf decides whether this item is placed before or after the target; no listener
			// means the drop is ignored.
			if (leftHalf) {
				dropListener.onDropBefore(myHolder.position, targetHolder.position);
			} else {
				dropListener.onDropAfter(myHolder.position, targetHolder.position);
			}
		}
	}

	/**
	 * 拖拽进行中
	 * 
	 * @param x
	 */
	@Override
	public final void onDragOver(int x) {
		// 调整插入的相对位置(1:左侧,2:右侧)
		int oldSide = indicatorSide;
		if (x > getWidth() / 2) {
			indicatorSide = 2;
		} else {
			indicatorSide = 1;
		}
		// Only a change of side triggers a redraw, so moving within one half costs nothing.
		if (oldSide != indicatorSide) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicatorVisible) {
			// 绘制插入提示
			Drawable d = indicatorDrawable;

			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float dx = 0f;
			// The drawable fills the bottom dh pixels (its top is dy + 5), and the line stops at
			// dy, leaving a 5 px gap above the drawable.
			float dy = getHeight() - 5 - dh;

			float drawX = 0f;
			int viewRight = contentView.getRight();
			viewRight -= contentView.getPaddingRight();
			int viewLeft = contentView.getLeft();
			viewLeft += contentView.getPaddingLeft();

			if (indicatorSide == 1) {
				// 左侧
				drawX = viewLeft - dw;
				dx = drawX;
				d.setBounds((int) dx, (int) (dy + 5), (int) (dx + dw), getHeight());
			} else {
				// 右侧
				drawX = viewRight + (getWidth() - viewRight) / 2 - d.getIntrinsicWidth() / 2;
				dx = drawX;
				d.setBounds((int) (dx), (int) (dy + 5), (int) (dx + dw), getHeight());
			}

			// 竖线
			paint.setColor(-3912429);
			// A 3 px wide line, centred on the drawable's horizontal middle, running from the top
			// down to dy.
			canvas.drawRect(dx + dw / 2f - 1.5f, 0, dx + dw / 2f + 1.5f, dy, paint);
			d.draw(canvas);
		}
	}

	@Override
	protected void onFinishInflate() {
		contentView = this.findViewById(R.id.bookcover_container);
		super.onFinishInflate();
	}

	public void setOnDropListener(ReorderListener listener) {
		this.dropListener = listener;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The cover is invalidated as well so its pressed look is redrawn at once.
		contentView.setPressed(pressed);
		contentView.invalidate();
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Down presses the cover and up or cancel releases it. The event still goes to
		// FrameLayout, whose result is returned.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			contentView.setPressed(true);
			contentView.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			contentView.setPressed(false);
			contentView.invalidate();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
