/*
 * Supplies view ids from a shared counter and turns on software rendering for a view on API levels
 * that support layers.
 */
package tc.tangcha.book.store;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Misc view utils.
 */
public final class ViewUtils {
	
	private static final AtomicInteger idCounter = new AtomicInteger(1);
	
	/**
	 * Generates a unique Id for the view.
	 * @return The id generated.
	 */
	public static int nextId() {
		int value;
		int next;
		// This compare-and-set loop returns the current value and advances the counter, wrapping
		// after 0x00FFFFFF back to 1 so ids stay within 1..0x00FFFFFF. For example, 0x00FFFFFF is
		// returned and the counter becomes 1. A failed set, when another thread got there first,
		// retries.
		do {
			value = idCounter.get();
			next = value + 1;
			if (next > 0x00FFFFFF) {
				next = 1;
			}
		} while (!idCounter.compareAndSet(value, next));
		return value;
	}
	
	public static void setSoftwareLayer(View view) {
		// Null views are ignored, and setLayerType is only called from HONEYCOMB on, where it
		// exists.
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
