/*
 * Writes the state of the animation switch to the account's allowAnimation option held by
 * SyncManager, so the stored value follows the box on every change.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class AllowAnimationCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    AllowAnimationCheckListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle, from user or code, is written to the account.
        SyncManager.getAccount().allowAnimation.set(isChecked);
    }
}
