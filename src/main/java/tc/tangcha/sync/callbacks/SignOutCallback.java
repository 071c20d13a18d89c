/*
 * A response handler whose finish step runs the base handling and then clears the signed-in state
 * held in ProfileSettings.
 */
package tc.tangcha.sync.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.sync.api.ApiClient;
import tc.tangcha.sync.api.ApiResponseHandler;

final class SignOutCallback extends ApiResponseHandler {
	final ProfileSettings profile;

	SignOutCallback(Context context, ProgressDialog progress, ProfileSettings profile) {
		super(context, progress);
		this.profile = profile;
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		// After the base handling, overwrites the stored user id, token and image with placeholder
		// values, then resets the shared client.
		profile.userId.setInt(-1);
		profile.oauthToken.setString("dummy");
		profile.profileImage.setString("dummy");
		// The shared client is reset only after all three profile values have been written.
		ApiClient.getClient().reset();
	}
}
