/*
 * A response handler that ends by calling SyncManager.fetchProfile with its activity and runnable,
 * while ApiResponseHandler receives the context and progress dialog.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import tc.tangcha.sync.api.ApiResponseHandler;

/**
 * Refreshes the profile after the base handling.
 */
final class AvatarUploadCallback extends ApiResponseHandler {
	final Runnable onFinish;
	final Activity activity;

	AvatarUploadCallback(Context context, ProgressDialog progressDialog, Activity activity,
						Runnable onFinish) {
		super(context, progressDialog);
		this.activity = activity;
		this.onFinish = onFinish;
	}

	@Override
	public final void onFinish() {
		// The base handling is called before the fetch, as in the account update callback.
		super.onFinish();
		// onFinish is passed to fetchProfile rather than run here.
		SyncManager.fetchProfile(activity, onFinish);
	}
}
