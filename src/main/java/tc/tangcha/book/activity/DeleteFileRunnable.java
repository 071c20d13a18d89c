/*
 * Refreshes the settings screen's profile image view from the account's stored profile image, then
 * deletes the file at the path it was given.
 */
package tc.tangcha.book.activity;

import java.io.File;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.ScreenUtils;

final class DeleteFileRunnable implements Runnable {
    final String path;
    final SettingActivity activity;

    DeleteFileRunnable(SettingActivity settingActivity, String path) {
        this.activity = settingActivity;
        this.path = path;
    }

    @Override
    public final void run() {
        activity.viewFinder.id(R.id.profile_image)
                .image(
                        SyncManager.getAccount().profileImage
                                .get(),
                        true,
                        ScreenUtils.dpToPx(67),
                        R.drawable.background_default);
        // Runs only after the image call has been made; File.delete returns false instead of
        // throwing when the file is missing, and that result is ignored here.
        new File(this.path).delete();
    }
}
