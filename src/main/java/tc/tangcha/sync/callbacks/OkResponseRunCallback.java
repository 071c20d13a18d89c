/*
 * Does the same ok check as OkResponseCallback but through ApiResponseHandler, which is also given
 * a progress dialog; the error text comes from the activity.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.sync.api.ApiResponseHandler;

final class OkResponseRunCallback extends ApiResponseHandler {
	final Runnable onSuccess;
	final Activity activity;

	OkResponseRunCallback(Context context, ProgressDialog progressDialog, Runnable onSuccess,
						  Activity activity) {
		super(context, progressDialog);
		this.onSuccess = onSuccess;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		try {
			String resp = p1.getString("response");
			if (resp.equals("ok")) {
				// SyncManager.processResponse runs before the runnable; any value other than "ok"
				// skips both without a message.
				SyncManager.processResponse(p1);
				onSuccess.run();
			}
		} catch (JSONException e) {
			MessageHelper.showError(activity.getString(R.string.error));
		}
	}
}
