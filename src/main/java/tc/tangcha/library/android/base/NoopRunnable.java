/*
 * Placeholder runnable whose run returns at once; it holds no state, so one instance can be
 * shared.
 */
package tc.tangcha.library.android.base;

/**
 * A runnable that does nothing, for callers that must pass one.
 */
public final class NoopRunnable implements Runnable {

	@Override
	public final void run() {
	}
}
