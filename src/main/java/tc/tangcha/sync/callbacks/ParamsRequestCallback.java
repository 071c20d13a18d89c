/*
 * Reads a params string from a JSON reply and hands it to the listener; failureAction covers both
 * a bad reply and a failed request, and finishAction runs after the base onFinish.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.sync.api.ApiResponseHandler;

final class ParamsRequestCallback extends ApiResponseHandler {

	final ParamsListener paramsListener;
	final Runnable failureAction;
	final Runnable finishAction;
	final Activity activity;

	ParamsRequestCallback(Context context, ProgressDialog progressDialog,
						  Runnable failureAction, Runnable doneAction,
						  ParamsListener paramsListener, Activity activity) {
		super(context, progressDialog);
		this.failureAction = failureAction;
		finishAction = doneAction;
		this.paramsListener = paramsListener;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		try {
			final String params = p1.getString("params");
			paramsListener.onParams(params);
		} catch (Exception e) {
			// An exception from the listener also lands here, so failureAction can run even after
			// onParams was called.
			MessageHelper.showError(activity.getString(R.string.error));
			failureAction.run();
		}
	}

	@Override
	public final void onFailure(Throwable e, JSONObject p1) {
		super.onFailure(e, p1);
		failureAction.run();
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		// In the async HTTP library onFinish follows success or failure, so failureAction runs
		// before finishAction.
		finishAction.run();
	}

}
