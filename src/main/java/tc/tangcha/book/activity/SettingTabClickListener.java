package tc.tangcha.book.activity;

import android.view.View;

final class SettingTabClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingTabClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        // Shows page index 2; SyncDoneRunnable returns to page 0.
        this.activity.showPage(2);
    }
}
