package tc.tangcha.book.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class ChoiceDialogClickListener implements
        DialogInterface.OnClickListener {
    final SettingActivity activity;

    ChoiceDialogClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 means on and any other index means off; the label below uses the same test, so
        // the two stay in step.
        if (which == 0) {
            SyncManager.getAccount().choiceOption.set(true);
        } else {
            SyncManager.getAccount().choiceOption.set(false);
        }
        ((TextView) this.activity
                .findViewById(R.id.book_setting_switch_title_4))
                .setText((which == 0) ? R.string.on : R.string.off);
        dialog.dismiss();
    }
}
