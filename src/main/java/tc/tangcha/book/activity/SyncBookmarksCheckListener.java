/*
 * Mirrors a settings checkbox into the account's syncBookmarks flag. The activity reference is
 * kept, but onCheckedChanged uses neither it nor the button.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.sync.callbacks.SyncManager;

final class SyncBookmarksCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SyncBookmarksCheckListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored on each change, including ones made by setChecked in code.
        SyncManager.getAccount().syncBookmarks.set(isChecked);
    }
}
