package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;

/**
 * Shows the sync success message from a() and dismisses the dialog from b().
 */
final class DialogDismissHandler extends com.d.a.a.f {
	final ProgressDialog dialog;
	final Activity activity;

	DialogDismissHandler(ProgressDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}


	@Override
	public final void a() {
		MessageHelper.showSuccess(activity.getString(R.string.profile_synchronized));
	}

	@Override
	public final void b() {
		dialog.dismiss();
	}
}
