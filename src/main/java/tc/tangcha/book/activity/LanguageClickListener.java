/*
 * Click listener that forwards any tap to its SettingActivity's showLanguageDialog. It ignores the
 * tapped view and keeps no state beyond the activity reference.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class LanguageClickListener implements View.OnClickListener {
    final SettingActivity activity;

    LanguageClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        // Opens the language chooser; the choice is handled by SettingActivity.
        this.activity.showLanguageDialog();
    }
}
