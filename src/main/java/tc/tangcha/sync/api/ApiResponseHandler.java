/*
 * Serves as a base JSON response handler. On failure it passes the error body to
 * ApiClient.parseErrors, and shows a connection error when that body can't be parsed. On finish it
 * dismisses the progress dialog it was given. Both fields may be null, and a null context skips
 * failure handling.
 */
package tc.tangcha.sync.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;

public class ApiResponseHandler extends JsonHttpResponseHandler{
    protected final Context context;
    protected final ProgressDialog dialog;

    public ApiResponseHandler(Context context,ProgressDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
    @Override
    public void onFailure(Throwable error, JSONObject errorResponse) {
        if(context != null){
            try {
                // The boolean result is unused here; errors end up in ApiClient.errors or in a
                // shown message.
                ApiClient.parseErrors(errorResponse);
            } catch (JSONException e) {
                MessageHelper.showError(context.getString(R.string.connection_error));
            }
        }
    }

    @Override
    public void onFinish() {
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
