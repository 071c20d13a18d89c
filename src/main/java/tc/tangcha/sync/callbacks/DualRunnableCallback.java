/*
 * Runs one of two actions for a JSON request: successAction on success, failureAction after the
 * base failure handling.
 */
package tc.tangcha.sync.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

import tc.tangcha.sync.api.ApiResponseHandler;

final class DualRunnableCallback extends ApiResponseHandler {
	final Runnable failureAction;
	final Runnable successAction;

	DualRunnableCallback(Context context, ProgressDialog progressDialog,
						 Runnable failureAction, Runnable successAction) {
		super(context, progressDialog);
		this.failureAction = failureAction;
		this.successAction = successAction;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		successAction.run();
	}

	@Override
	public final void onFailure(Throwable p1, JSONObject p2) {
		// The base handler runs first, so its own failure handling happens before failureAction.
		super.onFailure(p1, p2);
		failureAction.run();
	}
}
