/*
 * Dialog button handler for the settings screen that only dismisses the dialog; unlike cancel,
 * dismiss does not fire the dialog's cancel listener.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;

final class DismissClickListener implements
        DialogInterface.OnClickListener {
    final SettingActivity activity;

    DismissClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
