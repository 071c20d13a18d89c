/*
 * Acts on the entry picked in the settings picture dialog. Removing the picture resets the account
 * and the on-screen image. Camera and gallery choices go through the static startPicker, which
 * RegisterProfileImageSourceListener also calls. Its return value is stored in the static
 * SettingActivity.pendingImagePath, which becomes null for the gallery.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.ScreenUtils;
import tc.tangcha.util.StoragePaths;

/**
 * Picture source chosen for the settings profile image: 0 takes a photo, 1 picks one from the
 * gallery, 2 (offered only while a picture is set) removes the picture.
 */
final class ProfileImageSourceListener implements DialogInterface.OnClickListener {
    final ProfileImageClickListener owner;

    ProfileImageSourceListener(ProfileImageClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingActivity activity = owner.activity;
        if (which == 2) {
            SyncManager.getAccount().profileImage.set("dummy");
            // The image is redrawn at a size converted from 67 dp by ScreenUtils.dpToPx, with
            // default_user_f as the drawable argument.
            activity.viewFinder.id(R.id.profile_image).image("dummy", true, ScreenUtils.dpToPx(67), R.drawable.default_user_f);
        } else {
            // Any index other than 2, not only 0 and 1, reaches startPicker, which treats every
            // value other than 0 as the gallery.
            SettingActivity.pendingImagePath = startPicker(activity, which);
        }
    }

    /**
     * Starts the camera (which 0, request code 0) writing a new file in the cache dir, or the
     * gallery (which 1, request code 1); onActivityResult takes the picture from there.
     * @return the camera's file, or null for the gallery.
     */
    static String startPicker(Activity activity, int which) {
        if (which == 0) {
            // Each capture gets a file named after the current millisecond time, for example a
            // time of 12345 gives <cache dir>/12345.jpg. The camera writes to it through
            // EXTRA_OUTPUT.
            String path = StoragePaths.getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
            activity.startActivityForResult(intent, 0);
            return path;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        return null;
    }
}
