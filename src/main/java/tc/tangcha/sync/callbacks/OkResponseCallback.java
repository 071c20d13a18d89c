/*
 * Handles a JSON reply: when its response field is "ok", SyncManager processes the reply and then
 * the runnable runs.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;

final class OkResponseCallback extends JsonHttpResponseHandler {
	final Runnable onSuccess;
	final Context context;

	OkResponseCallback(Runnable onSuccess, Context context) {
		this.onSuccess = onSuccess;
		this.context = context;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		try {
			String resp = p1.getString("response");
			// Any other response value does nothing, with no message; a missing field shows the
			// error.
			if (resp.equals("ok")) {
				SyncManager.processResponse(p1);
				onSuccess.run();
			}
		} catch (JSONException e) {
			MessageHelper.showError(context.getString(R.string.error));
		}
	}
}
