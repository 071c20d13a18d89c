/*
 * Copies a settings checkbox's state into the account's syncReadingProgress flag, the
 * reading-progress counterpart of SyncBookmarksCheckListener. The activity field is stored, but
 * onCheckedChanged does not use it.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class SyncProgressCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    SyncProgressCheckListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes to the account on every toggle, including programmatic setChecked calls.
        SyncManager.getAccount().syncReadingProgress.set(isChecked);
    }
}
