package tc.tangcha.book.widget.drag;

import android.view.View;

/**
 * An object that can receive the results of a drag.
 */
public interface DropListener {

	/**
	 * Handle an object being dropped on a target
	 * 
	 * @param target
	 *            The target view the item was dropped on
	 * @param leftHalf
	 *            Whether the drop landed on the left half of the target
	 */
	void onDrop(View target, 
			boolean leftHalf);
}
