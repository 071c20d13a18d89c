/*
 * Handles the language choice dialog in SettingActivity. It stores the choice in the account's
 * language option as a boolean, updates the language label on the settings screen, then closes the
 * dialog. Example: which 1 stores false and shows language_trad.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class LanguageChoiceListener implements
        DialogInterface.OnClickListener {
    final SettingActivity activity;

    LanguageChoiceListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 means simplified and any other index traditional; the label below uses the same
        // test, so the two stay in step.
        if (which == 0) {
            SyncManager.getAccount().language.set(true);
        } else {
            SyncManager.getAccount().language.set(false);
        }
        ((TextView) this.activity
                .findViewById(R.id.languageText))
                .setText((which == 0) ? R.string.language_simp : R.string.language_trad);
        dialog.dismiss();
    }
}
