/*
 * Carries out a confirmed logout by unregistering the device through SyncManager, opening the
 * sign-in screen and finishing the settings activity.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;
import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutClickListener owner;

    LogoutConfirmListener(LogoutClickListener logoutClickListener) {
        this.owner = logoutClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Passes the application context, which outlives the activity finished below.
        SyncManager.unregisterDevice(owner.activity
                .getApplicationContext());
        Intent next = new Intent(owner.activity, SignInActivity.class);
        owner.activity.startActivity(next);
        owner.activity.finish();
        // Called right after finish, so the custom open and close animations replace the default
        // transition.
        owner.activity.overridePendingTransition(
                R.anim.activity_open,
                R.anim.activity_close);
    }
}
