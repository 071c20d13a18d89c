package tc.tangcha.sync.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.sync.api.ApiClient;
import tc.tangcha.sync.api.ApiResponseHandler;

final class ResetStateTask extends ApiResponseHandler {
	final ProfileSettings model;

	ResetStateTask(Context context, ProgressDialog progress, ProfileSettings model) {
		super(context, progress);
		this.model = model;
	}

	@Override
	public final void b() {
		super.b();
		// After the base handling, overwrites the stored user id, token and image with placeholder
		// values, then resets the shared client.
		model.userId.setInt(-1);
		model.oauthToken.setString("dummy");
		model.profileImage.setString("dummy");
		ApiClient.getClient().reset();
	}
}
