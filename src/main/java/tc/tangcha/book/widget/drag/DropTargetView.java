/*
 * Describes what DragController needs from a shelf cell: screen hit testing, hover callbacks and a
 * width for deciding left or right half.
 */
package tc.tangcha.book.widget.drag;

import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTargetView {
	/**
	 * Left edge of the drop target within its parent
	 */
	int getLeft();

	/**
	 * Top edge of the drop target within its parent
	 */
	int getTop();
	
	/**
	 * Halved by the controller to decide whether a drop landed on the left half.
	 */
	int getWidth();

	/**
	 * Store the hit rect for this view into the given rect
	 * 
	 * @param outRect
	 *            The rect to receive the hit rect.
	 */
	void getHitRect(Rect outRect);

	/**
	 * Return the view's location on the screen in the coordinate space of the
	 * window that the surface is attached to.
	 * 
	 * @param outLocation
	 *            This int array must have at least two elements.
	 */
	void getLocationOnScreen(int[] outLocation);

	/**
	 * The drag has entered this target
	 */
	void onDragEnter(int x);

	/**
	 * Continuing to drag
	 */
	void onDragOver(int x);

	/**
	 * The drag has left this target or is being dropped on it
	 */
	void onDragExit();
}
