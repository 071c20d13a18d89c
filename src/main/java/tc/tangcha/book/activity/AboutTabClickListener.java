/*
 * Click handler that makes SettingActivity show another of its pages through showPage. The
 * activity is held only to make that call.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class AboutTabClickListener implements View.OnClickListener {
    final SettingActivity activity;

    AboutTabClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        // Shows page index 2; AccountUpdatedRunnable returns to page 0.
        this.activity.showPage(2);
    }
}
