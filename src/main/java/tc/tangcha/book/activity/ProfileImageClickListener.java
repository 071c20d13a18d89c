/*
 * Handles taps on the profile picture in settings. Each tap builds a fresh list dialog with two or
 * three entries, depending on whether the account's profileImage is the "dummy" placeholder. The
 * chosen index goes to a ProfileImageSourceListener, which keeps a reference back here to reach
 * the activity.
 */
package tc.tangcha.book.activity;

import android.app.AlertDialog;
import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class ProfileImageClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ProfileImageClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);

        builder.setTitle(R.string.sign_in_vendor);

        // Read on every click, so the list reflects a removal made since the last dialog.
        String profileImage = SyncManager.getAccount().profileImage
                .get();
        CharSequence[] items;
        // "dummy".equals is null-safe; with no picture ("dummy") there are two entries, with any
        // other path, null included, also the third one. Item order fixes the index
        // ProfileImageSourceListener receives.
        if ("dummy".equals(profileImage))
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha) };
        else
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha),
                            activity.getString(R.string.vendor_bind) };
        builder.setItems(items, new ProfileImageSourceListener(this));

        builder.show();
    }
}
