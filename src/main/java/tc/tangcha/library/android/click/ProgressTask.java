/*
 * Runs on the UI thread: shows an indeterminate, non-cancelable ProgressDialog with the message,
 * then starts a ProgressThread that runs the task off the UI thread and later dismisses the
 * dialog.
 */
package tc.tangcha.library.android.click;

import android.app.Activity;
import android.app.ProgressDialog;

final class ProgressTask implements Runnable {

	final Activity activity;
	final String message;
	final Runnable task;
	final boolean lowPriority;
	final Runnable onDone;

	/**
	 * From this constructor onDone is always null and lowPriority is always true.
	 */
	ProgressTask(Activity activity, String message, Runnable task) {
		this.activity = activity;
		this.message = message;
		this.task = task;
		onDone = null;
		lowPriority = true;
	}

	@Override
	public final void run() {
		ProgressDialog progressdialog = ProgressDialog.show(activity, null,
				message, true, false);
		Thread thread = new ProgressThread(this, progressdialog);

		// Minimum priority makes the scheduler favour the UI thread over this work.
		if (lowPriority)
			thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

	}
}
