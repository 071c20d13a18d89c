/*
 * Mirrors a checkbox into the account's allowCorrection option from SyncManager. The new state is
 * written as it is, so the stored value matches the box after any change.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class AllowCorrectionCheckListener implements CompoundButton.OnCheckedChangeListener {


    final SettingActivity activity;

    AllowCorrectionCheckListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored on every change, including setChecked calls made in code.
        SyncManager.getAccount().allowCorrection.set(isChecked);
    }
}
