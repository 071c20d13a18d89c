package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class SettingCheckListenerTwo implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SettingCheckListenerTwo(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle, from user or code, is written to the account.
        SyncManager.getAccount().allowAnimation.set(isChecked);
    }
}
