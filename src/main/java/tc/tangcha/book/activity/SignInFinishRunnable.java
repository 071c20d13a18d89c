/*
 * Closes the sign-in activity with custom animations, first opening the settings screen unless the
 * launching intent carries a true SignIn extra.
 */
package tc.tangcha.book.activity;

import android.content.Intent;

import tc.tangcha.book.R;

final class SignInFinishRunnable implements Runnable {
    final SignInActivity activity;

    SignInFinishRunnable(SignInActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final void run() {
        // A missing extra reads as false, so by default the settings screen is opened.
        if (!activity.getIntent()
                .getBooleanExtra("SignIn", false)) {
            Intent next = new Intent(activity,
                    SettingActivity.class);
            activity.startActivity(next);
        }
        activity.overridePendingTransition(
                R.anim.activity_open, R.anim.activity_close);
        activity.finish();
    }
}
