/*
 * Runs the settings screen, a ViewFlipper whose page 0 holds the settings, page 1 the user profile
 * and page 2 the about text. onCreate fills the views from the account returned by
 * SyncManager.getAccount and attaches listeners that write changes back; it must assign flipper
 * before its first showPage call. showPage and currentPage keep the title, app icon and shown page
 * in step, and both Back paths return to page 0 before the screen closes. onActivityResult turns a
 * captured or picked photo into a cached avatar file, stores its path on the account and starts
 * the upload.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

import tc.tangcha.book.R;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.ScreenUtils;
import tc.tangcha.util.StoragePaths;

public class SettingActivity extends BookBaseActivity {
    //最基本的变量
    int selectedItem = 0;
    /**
     * Path of the file for request code 0, read in onActivityResult. As a static field it is
     * shared by every instance and outlives a recreated activity within the same process.
     */
    static String pendingImagePath = null;
    /**
     * Index of the page last shown by showPage; both back paths read this rather than the flipper.
     */
    private int currentPage;
    AQuery viewFinder = new AQuery(this);
    private ViewFlipper flipper;

    /**
     * Expects flipper to be set already. The app icon shows only on page 0 and the title follows
     * the page; for example, showPage(2) hides the icon, sets the about title and flips to child
     * 2.
     */
    final void showPage(final int targetPage) {
        int titleId = 0;
        switch (targetPage) {
            case 0:
                viewFinder.id(R.id.appIcon).visible();
                titleId = R.string.settings;
                break;
            case 1:
                viewFinder.id(R.id.appIcon).gone();
                titleId = R.string.user;
                break;
            case 2:
                viewFinder.id(R.id.appIcon).gone();
                titleId = R.string.about;
                break;
            default:
                break;
        }
        setTitle(titleId);
        currentPage = targetPage;
        flipper.setDisplayedChild(targetPage);
    }

    /**
     * Dispatches the event.
     *
     * @param viewId resource id of the clicked item.
     */
    //点击事件
    @Override
    public final void dispatchClick(final int viewId) {
        // Back from page 1 or 2 returns to page 0, and the app icon opens page 1. Every click,
        // handled here or not, is then passed to the base class.
        switch (viewId) {
            case R.id.backButton:
                if (currentPage != 0) {
                    showPage(0);
                }
                break;
            case R.id.appIcon:
                showPage(1);
            default:
                break;
        }

        super.dispatchClick(viewId);
    }

    //显示文字弹框
    final void showLanguageDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.language);
        final Resources resources = getResources();
        final String simp = resources.getString(R.string.language_simp);
        final String trad = resources.getString(R.string.language_trad);
        // Item 1 is preselected when language is false and item 0 when it is true. This
        // matches the languageText mapping in onCreate.
        final boolean traditional = !SyncManager.getAccount().language.get();
        // The chosen index is handled by LanguageChoiceListener and cancel by
        // DismissClickListener; nothing is applied to the account in this method.
        builder.setSingleChoiceItems(new String[]{simp, trad}, traditional ? 1 : 0,
                new LanguageChoiceListener(this)).setNegativeButton(
                resources.getString(R.string.cancel),
                new DismissClickListener(this)
        );
        builder.create().show();
    }

    /*
     * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 0 starts from pendingImagePath, request 1 starts with
        // no path, and any other code returns at once.
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            switch (requestCode) {
                case 0:
                    path = pendingImagePath;
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            // When an intent comes back, the profile image is first set to the literal "dummy",
            // then the returned URI is looked up in MediaStore. A path found there replaces the
            // starting one, while a null URI, empty cursor or absent column leaves it unchanged.
            if (data != null) {
                SyncManager.getAccount().profileImage.set("dummy");
                final Uri selectedImageUri = data.getData();
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                final Cursor cursor = selectedImageUri == null ? null : getContentResolver().query(
                        selectedImageUri, filePathColumn, null, null, null
                );
                final boolean found = cursor != null && cursor.moveToFirst();
                int columnIndex = -1;
                try {
                    if (found) columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                } catch (Exception e) {
                }
                if (columnIndex != -1) {
                    path = cursor.getString(columnIndex);
                }
                if (cursor != null) cursor.close();
            }
            if (path != null) {
                // The image is decoded with 512 as its size argument and written to the cache dir
                // under the decimal hash of its source path, so the same source always maps to the
                // same cache file. The account's image path changes only when the save succeeds,
                // while uploadAvatar is started either way with a runnable built from the cache
                // path.
                final Bitmap bitmap = BitmapAjaxCallback.getResizedImage(path, null, 512, true, 1);
                if (bitmap != null) {
                    final String imagePath = StoragePaths.getCacheDir()
                            + "/"
                            + path.hashCode();
                    if (BitmapUtil.saveBitmap(bitmap, imagePath)) {
                        SyncManager.getAccount().profileImage.set(imagePath);
                    }
                    bitmap.recycle();
                    SyncManager.uploadAvatar(this, new DeleteFileRunnable(this, imagePath));
                }
                // For request 0 the file at path is deleted after use; when the returned intent
                // supplied a MediaStore path, that is the file removed.
                if (requestCode == 0) {
                    new File(path).delete();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sub-pages go back to page 0 first; only page 0 closes the screen, with the
        // view_in/view_out transition.
        if (currentPage != 0) {
            showPage(0);
        } else {
            finish();
            overridePendingTransition(R.anim.view_in, R.anim.view_out);
        }
    }

    /*
     * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        setContentView(R.layout.setting);
        super.onCreate(savedInstanceState);

        final ProfileSettings profileSetting = SyncManager.getAccount();
        // The stored image path is loaded with 67 dp as its size argument and default_user_f as
        // the fallback resource.
        viewFinder.id(R.id.profile_image).image(profileSetting.profileImage.get(), true, ScreenUtils.dpToPx(67), R.drawable.default_user_f);

        viewFinder.id(R.id.UserName).text(profileSetting.userName.get());
        viewFinder.id(R.id.userEmail).text(profileSetting.emailAddress.get());

        viewFinder.id(R.id.userInfoUserName).text(profileSetting.userName.get());
        viewFinder.id(R.id.realName).text(profileSetting.realName.get());


        // languageText shows simplified when language is true, the same mapping
        // showLanguageDialog uses for its preselected item.
        findViewById(R.id.btnLanguage).setOnClickListener(new LanguageClickListener(this));//语言切换
        ((TextView) findViewById(R.id.languageText)).setText(SyncManager.getAccount().language.get() ? R.string.language_simp : R.string.language_trad);

        final CheckBox correction = (CheckBox) findViewById(R.id.checkCorrection);
        // Each box is checked from the account before its listener is attached, since setChecked
        // fires an attached OnCheckedChangeListener and would write the value straight back.
        correction.setChecked(SyncManager.getAccount().allowCorrection.get());
        correction.setOnCheckedChangeListener(new AllowCorrectionCheckListener(this));

        final CheckBox animation = (CheckBox) findViewById(R.id.checkAnimation);
        animation.setChecked(SyncManager.getAccount().allowAnimation.get());
        animation.setOnCheckedChangeListener(new AllowAnimationCheckListener(this));

        final CheckBox volumeFlip = (CheckBox) findViewById(R.id.checkVolumeFlip);
        volumeFlip.setChecked(SyncManager.getAccount().flipByVolume.get());
        volumeFlip.setOnCheckedChangeListener(new FlipByVolumeCheckListener(this));

        findViewById(R.id.profile_image).setOnClickListener(
                new ProfileImageClickListener(this)
        );

        findViewById(R.id.btnUpdateUserInfo).setOnClickListener(
                new UpdateAccountClickListener(this)
        );

        // flipper must be set before showPage(0) runs, because showPage calls setDisplayedChild on
        // it.
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        final Resources resources = getResources();
        showPage(0);
        setClickableViews(new int[]{R.id.appIcon});
        setToolbarVisible(true);

        final WebView webView = (WebView) findViewById(R.id.info);
        // The about text is a string resource rendered as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(
                null,
                resources.getString(R.string.about_content),
                "text/html",
                Xml.Encoding.UTF_8.name(),
                null
        );
        viewFinder.id(R.id.btnTab0).clicked(new AboutTabClickListener(this));
        viewFinder.id(R.id.btnTab1).clicked(new LogoutClickListener(this));

        //同步设置的图片动态效果
        ImageView imageView = (ImageView) findViewById(R.id.sync_process);
        final CheckBox syncProgress = (CheckBox) findViewById(R.id.syncProgress);
        final CheckBox syncBookmark = (CheckBox) findViewById(R.id.syncBookmark);

        //选择同步进度和书签
        syncProgress.setChecked(SyncManager.getAccount().syncReadingProgress.get());
        syncBookmark.setChecked(SyncManager.getAccount().syncBookmarks.get());

        // As with the other boxes, the listeners go on only after the initial state is set from
        // the account.
        syncProgress.setOnCheckedChangeListener(new SyncProgressCheckListener(this));

        syncBookmark.setOnCheckedChangeListener(new SyncBookmarksCheckListener(this));

        //旋转图片
        Drawable drawable = imageView.getDrawable();
        // One turn from 0 to 360 degrees about the image centre every 1000 ms, linear and
        // repeating forever. It is not started here: the animation, the image view and its
        // drawable go to BookmarkSyncClickListener on the sync container.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(1000);
        findViewById(R.id.sync_container).setOnClickListener(new BookmarkSyncClickListener(this, drawable, imageView, rotateAnimation));

    }
}
