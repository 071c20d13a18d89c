/*
 * Runs the owner's task on this background thread, then posts a DismissDialogTask to the UI thread
 * to close the dialog and run onDone.
 */
package tc.tangcha.library.android.click;

import android.app.ProgressDialog;

final class ProgressThread extends Thread {

	final ProgressTask owner;
	final ProgressDialog dialog;

	ProgressThread(ProgressTask owner,
			ProgressDialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		owner.task.run();
		owner.activity.runOnUiThread(new DismissDialogTask(this));
	}
}
