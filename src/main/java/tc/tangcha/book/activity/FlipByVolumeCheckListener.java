/*
 * Keeps the account's flipByVolume option equal to the checkbox state. The handler acts only on
 * isChecked, so the stored value follows the box on every change.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class FlipByVolumeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    FlipByVolumeCheckListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // Every toggle, including setChecked from code, updates the stored option.
        SyncManager.getAccount().flipByVolume.set(isChecked);
    }
}
