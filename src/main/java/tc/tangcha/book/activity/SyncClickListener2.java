package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class SyncClickListener2 implements View.OnClickListener {
    final SettingActivity activity;

    SyncClickListener2(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View sync) {
        Runnable callback = new SyncDoneRunnable(this);
        // Account and password are read at click time; SyncDoneRunnable, the callback, returns the
        // activity to page 0.
        SyncManager.updateAccount(
                ((com.a.a_2) activity.viewFinder.a(R.id.userInfoUserName)).d()
                        .toString(),
                ((com.a.a_2) activity.viewFinder.a(R.id.realName)).d()
                        .toString(), this.activity, callback);
    }
}
