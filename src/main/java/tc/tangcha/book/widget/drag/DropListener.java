package tc.tangcha.book.widget.drag;

import android.view.View;

/**
 * An object that can receive the results of a drag.
 */
public interface DropListener {

	/**
	 * Handle an object being dropped on a target
	 * 
	 * @param j2wcompDropTargetView
	 *            The target view the item was dropped on
	 * @param isLandscape
	 *            Whether the drop landed on the left half of the target
	 */
	void onDrop(View j2wcompDropTargetView, 
			boolean isLandscape);
}
