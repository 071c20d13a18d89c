/*
 * Extends the plain async HTTP handler, so it ignores the response body; the success message uses
 * the activity's strings and the dialog is dismissed after success or failure alike.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;

/**
 * Shows the sync success message from onSuccess() and dismisses the dialog from onFinish().
 */
final class DialogDismissHandler extends AsyncHttpResponseHandler {
	final ProgressDialog dialog;
	final Activity activity;

	DialogDismissHandler(ProgressDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}


	@Override
	public final void onSuccess() {
		MessageHelper.showSuccess(activity.getString(R.string.profile_synchronized));
	}

	@Override
	public final void onFinish() {
		dialog.dismiss();
	}
}
