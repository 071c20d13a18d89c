/*
 * Handles the register dialog's choice using the owner's view and activity. Removal resets the
 * account to "dummy" and the view's background; any other choice goes through
 * ProfileImageSourceListener.startPicker.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

/**
 * Picture source chosen for the register profile image, as in ProfileImageSourceListener: 0
 * camera, 1 gallery, 2 removes the picture.
 */
final class RegisterProfileImageSourceListener implements DialogInterface.OnClickListener {
    final RegisterProfileImageClickListener owner;

    RegisterProfileImageSourceListener(RegisterProfileImageClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 2) {
            SyncManager.getAccount().profileImage.set("dummy");
            owner.view.setBackgroundResource(R.drawable.default_user_f);
        } else {
            // The result goes into SignInActivity's own static pendingImagePath, which is separate
            // from SettingActivity's.
            SignInActivity.pendingImagePath = ProfileImageSourceListener.startPicker(owner.activity, which);
        }
    }
}
