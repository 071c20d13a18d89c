/*
 * Runs on the UI thread once a ProgressThread's work is done: it closes the dialog, ignoring any
 * failure, then runs the owner's onDone if set.
 */
package tc.tangcha.library.android.click;

final class DismissDialogTask implements Runnable {
	final ProgressThread thread;

	DismissDialogTask(ProgressThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		try {
			thread.dialog.dismiss();
		} catch (Exception exception) {
		}
		if (thread.owner.onDone != null)
			thread.owner.onDone.run();
	}
}
