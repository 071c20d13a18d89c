/*
 * Register-screen counterpart of ProfileImageClickListener. A tap builds a fresh dialog whose
 * entries depend on whether the account's profileImage is "dummy", and the chosen index goes to a
 * RegisterProfileImageSourceListener. The view passed at construction, not the tapped one, is kept
 * so that listener can reset its background when the picture is removed.
 */
package tc.tangcha.book.activity;

import android.app.AlertDialog;
import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class RegisterProfileImageClickListener implements View.OnClickListener {
    /**
     * Target for the default background on removal; it may differ from the view whose click opens
     * the dialog.
     */
    final View view;
    final SignInActivity activity;

    RegisterProfileImageClickListener(SignInActivity signInActivity, View view) {
        this.activity = signInActivity;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);

        builder.setTitle(R.string.sign_in_vendor);
        CharSequence[] items;

        String profileImage = SyncManager.getAccount().profileImage
                .get();
        // Same item list as ProfileImageClickListener, so indices mean the same: with no picture
        // ("dummy") two entries, with any other path, null included, also the entry at index 2.
        if ("dummy".equals(profileImage))
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha) };
        else
            items = new CharSequence[] {
                    activity.getString(R.string.vendor_meituan),
                            activity.getString(R.string.vendor_tang_cha),
                            activity.getString(R.string.vendor_bind) };
        builder.setItems(items, new RegisterProfileImageSourceListener(this));

        builder.show();
    }
}
