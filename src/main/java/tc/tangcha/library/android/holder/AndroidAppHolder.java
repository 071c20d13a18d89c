/*
 * Connects the engine to Android. The constructor stores itself in the engine's holder field, so
 * it must run before the engine makes any background or title call. Both methods act on the
 * activity that MessageHelper currently returns.
 */
package tc.tangcha.library.android.holder;

import android.app.Activity;

import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.core.app.AppHolder;

/**
 * The Android side of the engine: it runs the engine's background work under a progress dialog
 * and sets the window title, both on the activity MessageHelper holds.
 */
public final class AndroidAppHolder {
	public AndroidAppHolder(AppHolder engine) {
		engine.holder = this;
	}

	public final void runInBackground(String message, Runnable task) {
		MessageHelper.showProgress(MessageHelper.getActivity(), message, task);
	}

	/**
	 * May be called from a worker thread; the title is set on the UI thread.
	 */
	public final void setTitle(final String title) {
		// The activity is read once up front; when none is held, the title change is dropped.
		final Activity activity = MessageHelper.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setTitle(title);
				}
			});
		}
	}
}
