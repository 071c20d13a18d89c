/*
 * Sends the user name and real name typed on the settings page to SyncManager.updateAccount. It
 * passes the activity and an AccountUpdatedRunnable to run afterwards.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class UpdateAccountClickListener implements View.OnClickListener {
    final SettingActivity activity;

    UpdateAccountClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        // A new callback is made per click; it holds this listener so it can reach the activity.
        Runnable callback = new AccountUpdatedRunnable(this);
        // Account and password are read at click time; AccountUpdatedRunnable, the callback, returns the
        // activity to page 0.
        SyncManager.updateAccount(
                activity.viewFinder.id(R.id.userInfoUserName).getText()
                        .toString(),
                activity.viewFinder.id(R.id.realName).getText()
                        .toString(), this.activity, callback);
    }
}
