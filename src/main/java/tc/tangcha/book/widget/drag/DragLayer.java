/*
 * Hosts the shelf grid and hands every touch to its DragController. Interception decides when a
 * drag owns the gesture, and onTouchEvent carries it on. A long click on a grid cell starts the
 * drag with that cell as both drop listener and drag object. At drag start every visible grid
 * child is registered as a drop target, so cells must implement DropTargetView and DropListener.
 * Plain clicks go to the GridItemClickListener by the clicked view's tag.
 */
package tc.tangcha.book.widget.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.BookItemHolder;

/**
 * Main book-shelf layout.
 */
public class DragLayer extends FrameLayout implements View.OnClickListener,
		View.OnLongClickListener, DragLayerListener {

	/**
	 * Listen for grid events during change layout.
	 */
	GridItemClickListener gridItemListener;
	
	/**
	 * The custom widget of bookshelf.
	 */
	GridView gridView;
	
	/**
	 * The controller which handle drag/drop events.
	 */
	DragController dragController;
	
	/**
	 * Set once a long click has started a drag.
	 */
	volatile boolean dragging = false;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragController = new DragController(context);
		dragController.setDragLayerListener(this);
	}

	@Override
	public final void clearDropTargets() {
		dragController.resetDropTargets();
	}

	@Override
	public final void registerDropTargets() {
		// Only children currently laid out count, so off-screen cells cannot receive a drop.
		if (gridView != null) {
			int n = gridView.getChildCount();
			for (int i = 0; i < n; i++) {
				DropTargetView v = (DropTargetView) gridView.getChildAt(i);
				dragController.addDropTarget(v);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (dragController.isDragging()) {
			// Key events are swallowed for the whole drag.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return dragController.dispatchMove(focused, direction);
	}
	
	public GridView getGridView() {
		return gridView;
	}

	@Override
	public void onClick(View v) {
		// Index views carry an Integer position tag; all other views carry a BookItemHolder, whose
		// position is reported.
		if (v.getId() == R.id.book_index) {
			Integer tag = (Integer) v.getTag();
			if (tag != null && gridItemListener != null) {
				gridItemListener.onTagClick(tag, v);
			}
		} else {
			if(gridItemListener != null) {
				BookItemHolder holder = (BookItemHolder) v.getTag();
				if (holder != null) {
					gridItemListener.onItemClick(holder.position);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate() {
		// The grid must exist under book_grid before drop targets can be registered.
		gridView = (GridView) findViewById(R.id.book_grid);
		super.onFinishInflate();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragController.handleInterceptTouch(ev);
	}

	@Override
	public boolean onLongClick(View view) {
		dragging = true;
		view.setPressed(false);
		// The clicked cell must implement DropListener; it also becomes the drag object.
		DropListener source = (DropListener) view;
		dragController.startDrag(view, source, source);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return dragController.handleTouchEvent(ev);
	}
	
	public void setOnGridItemClickListener(GridItemClickListener l) {
		gridItemListener=l;
	}
}
