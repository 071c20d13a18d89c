/*
 * Launcher entry point that checks the app's signing signature, then forwards the user and exits.
 * onCreate calls verifySignature; on failure it shows an error and finishes. Otherwise it starts
 * either the book shelf screen or the class of the activity MessageHelper holds, starts
 * UpdateService, sends the update broadcast and finishes itself, so in both cases this activity
 * closes after routing.
 */
package tc.tangcha.book;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.service.UpdateService;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.util.Obfuscator;

public class TangchaActivity extends Activity {
	private boolean verifySignature() {
		String signHash = com.umeng.a.a_2.a(this, "app_info");
		boolean isValid = true;
		// A null or empty stored value skips the comparison, and the method returns true.
		if (signHash != null && !"".equals(signHash)) {
			isValid = false;
			Signature sign = null;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				Signature[] signatures = packageInfo.signatures;
				if (signatures != null && signatures.length > 0)
					sign = signatures[0];
			} catch (Exception e) {
			}
			if (sign == null) {
				isValid = true;
			} else {
				char[] chars = sign.toChars();
				Obfuscator.obfuscate(chars, chars.length);
				isValid = signHash.equals(new String(chars, chars.length / 3, chars.length / 3));
			}
		}
		return isValid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.a.a_2.c(this);
		if (!verifySignature()) {
			MessageHelper.showError(getString(R.string.fw_error_signature));
			finish();
			return;
		}
		Activity currentActivity = MessageHelper.getActivity();
		Intent intent;
		if (isTaskRoot() || currentActivity == null || currentActivity.isFinishing()) {
			intent = new Intent(this, BooksAndStoreActivity.class);
		} else {
			intent = new Intent(this, currentActivity.getClass());
			// CLEAR_TOP brings an existing instance of that activity forward and drops the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		startService(new Intent(this, UpdateService.class));
		sendBroadcast(new Intent("tc.tangcha.book.UPDATE_ACTION"));
		finish();
	}
}
