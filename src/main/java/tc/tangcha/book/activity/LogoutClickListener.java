/*
 * Asks for confirmation before logging out from the settings screen. The alert's OK button hands
 * control to LogoutConfirmListener, which carries out the logout; Cancel has a null listener, so
 * it only closes the dialog.
 */
package tc.tangcha.book.activity;

import android.app.AlertDialog;
import android.view.View;

import tc.tangcha.book.R;

final class LogoutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    LogoutClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog lDialog = new AlertDialog.Builder(this.activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.title_log_out)
                .setMessage(R.string.message_log_out)
                .setPositiveButton(R.string.btn_ok,
                        new LogoutConfirmListener(this))
                .setNegativeButton(R.string.btn_cancel, null).show();
    }
}
