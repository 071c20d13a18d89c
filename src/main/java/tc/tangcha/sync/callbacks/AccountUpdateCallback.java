/*
 * Keeps the activity and runnable that its finish step passes on to SyncManager.fetchProfile; the
 * context and progress dialog go to ApiResponseHandler.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import tc.tangcha.sync.api.ApiResponseHandler;

/**
 * Refreshes the profile after the base handling. onFinish goes to fetchProfile rather than running
 * here.
 */
final class AccountUpdateCallback extends ApiResponseHandler {
	final Runnable onFinish;
	final Activity activity;

	AccountUpdateCallback(Context context, ProgressDialog progressDialog,
							 Activity activity, Runnable onFinish) {
		super(context, progressDialog);
		this.activity = activity;
		this.onFinish = onFinish;
	}

	@Override
	public final void onFinish() {
		// The base onFinish is called first, so the profile fetch begins only after it returns.
		super.onFinish();
		SyncManager.fetchProfile(activity, onFinish);
	}
}
