/*
 * Times work per thread: begin stores the start time in a ThreadLocal and end logs the elapsed
 * milliseconds, so threads timing at the same moment never mix their starts.
 */
package tc.tangcha.library.android.tracking;

import android.util.Log;

/**
 * Measures how long a piece of work takes on the current thread and logs it.
 */
public final class PerformanceTracker {
	private static final String TAG = "PerformanceTracker";
	private static final ThreadLocal<Long> started = new ThreadLocal<Long>();

	public static void begin() {
		started.set(System.currentTimeMillis());
	}

	/**
	 * Logs the milliseconds since begin() on this thread; without a begin() nothing is logged.
	 */
	public static void end() {
		Long start = started.get();
		if (start != null) {
			// Removing the start means a second end() without a new begin() logs nothing.
			started.remove();
			Log.d(TAG, (System.currentTimeMillis() - start) + " ms");
		}
	}
}
