/*
 * Runs the sign-in screen, a ViewFlipper whose page 0 is the login form, page 1 the registration
 * form and page 2 the about text. onCreate wires both forms to listener classes built from this
 * activity and then calls SyncManager.signOut, so opening the screen signs the current account
 * out. showPage keeps the title and toolbar in step with the shown page, and both Back paths
 * return to page 0 before the screen closes. onActivityResult turns a captured or picked photo
 * into a cached avatar file, stores its path on the account and shows it on the registration form.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;

import tc.tangcha.book.R;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.ScreenUtils;
import tc.tangcha.util.StoragePaths;

public class SignInActivity extends BookBaseActivity {
    int currentPage = 0;
    ViewFlipper flipper;
    final Runnable finishTask = new SignInFinishRunnable(this);
    /**
     * Path of the file for request code 0, read in onActivityResult. As a static field it is
     * shared by every instance and outlives a recreated activity within the same process.
     */
    static String pendingImagePath = null;

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 0 starts from pendingImagePath, request 1 starts with
        // no path, and other codes return at once.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            switch (requestCode) {
                case 0:
                    imagePath = pendingImagePath;
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            // A returned intent first sets the profile image to the literal "dummy", then its URI
            // is looked up in MediaStore. A found path replaces the starting one, while a null
            // URI, empty cursor or missing column leaves it as it was.
            if (data != null) {
                SyncManager.getAccount().profileImage.set("dummy");
                final Uri selectedImageUri = data.getData();
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                final Cursor cursor = selectedImageUri == null ? null : getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                final boolean found = cursor != null && cursor.moveToFirst();
                int columnIndex = -1;
                try {
                    if (found) columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                } catch (Exception e) {
                }
                if (columnIndex != -1) {
                    imagePath = cursor.getString(columnIndex);
                }
                if (cursor != null) cursor.close();
            }
            if (imagePath != null) {
                final Bitmap bitmap = BitmapAjaxCallback.getResizedImage(imagePath, null, 512, true, 1);
                if (bitmap != null) {
                    // The cache file is named by the decimal hash of the source path, and the
                    // account path changes only if the save succeeds. No upload is started here.
                    String cachePath = StoragePaths.getCacheDir() + "/" + imagePath.hashCode();
                    if (BitmapUtil.saveBitmap(bitmap, cachePath)) {
                        SyncManager.getAccount().profileImage.set(cachePath);
                    }
                    ImageView imageView = (ImageView) findViewById(R.id.register_profile_image);
                    // The preview is scaled to a 67 dp square and the view's layout size is set to
                    // match, all before the decoded bitmap is recycled, since a recycled bitmap
                    // can no longer be scaled.
                    int profileImageSize = ScreenUtils.dpToPx(67);
                    imageView.setBackgroundDrawable(new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, profileImageSize, profileImageSize, false)));
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = params.height = profileImageSize;
                    imageView.setLayoutParams(params);
                    bitmap.recycle();
                }
                // For request 0 the file at imagePath is removed after use; when the returned
                // intent supplied a MediaStore path, that is the file removed.
                if (requestCode == 0) {
                    new File(imagePath).delete();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The flipper's displayed child decides here; the currentPage field is not consulted.
        if (flipper.getDisplayedChild() != 0) {
            showPage(0);
        } else {
            finish();
            overridePendingTransition(R.anim.view_in, R.anim.view_out);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the keyboard is hidden, focus is requested for the flipper in touch mode.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            findViewById(R.id.viewFlipper).requestFocusFromTouch();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.sign_in);
        super.onCreate(savedInstanceState);

        final View loginButton = findViewById(R.id.loginButton);
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        final ScrollView loginScrollView = (ScrollView) findViewById(R.id.login_content_layout);
        final View resetPasswordButton = findViewById(R.id.addAccountButton);
        final View loginTab = findViewById(R.id.login_tab);

        final Resources loginColors = getResources();
        final int normalColor = loginColors.getColor(R.color.background_view);
        final int pink = loginColors.getColor(R.color.pink);
        // One listener instance serves both login fields; it receives the pink and normal colours,
        // the login scroll view and the login tab.
        final LoginFocusListener focusChangeListener = new LoginFocusListener(this, pink, loginScrollView, loginTab, normalColor);
        username.setOnFocusChangeListener(focusChangeListener);
        password.setOnFocusChangeListener(focusChangeListener);

        loginButton.setOnClickListener(new LoginClickListener(this, username, password));
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this));

        // The keyboard action on the password field is routed through the login button.
        password.setOnEditorActionListener(new SubmitOnEnterListener(this, loginButton));
        username.requestFocus();

        final ScrollView registerScrollView = (ScrollView) findViewById(R.id.register_content_layout);
        final Button registerButton = (Button) findViewById(R.id.registerButton);
        final View profile = findViewById(R.id.register_profile_image);
        final EditText usernameInput = (EditText) findViewById(R.id.register_username);
        final EditText emailInput = (EditText) findViewById(R.id.register_emailAddress);
        final EditText realnameInput = (EditText) findViewById(R.id.register_realname);
        final EditText passwordInput = (EditText) findViewById(R.id.register_password);
        final ImageView registerTab = (ImageView) findViewById(R.id.register_tab);

        //设置颜色
        final Resources registerColors = getResources();
        final int registerNormalColor = registerColors.getColor(R.color.background_view);
        final int textColor = registerColors.getColor(R.color.text_color);
        final int registerPink = registerColors.getColor(R.color.pink);
        // One watcher receives edits from all four registration fields. It also holds references
        // to each field, the text and normal colours, and the register button.
        final InputValidationWatcher inputValidationWatcher = new InputValidationWatcher(this, emailInput, usernameInput, passwordInput, textColor, registerNormalColor, realnameInput, registerButton);
        final SignInFocusListener signInFocusListener = new SignInFocusListener(this, registerPink, registerScrollView, registerTab, registerNormalColor, emailInput, usernameInput);
        final TagTouchListener tagTouchListener = new TagTouchListener(this);

        usernameInput.setOnFocusChangeListener(signInFocusListener);
        realnameInput.setOnFocusChangeListener(signInFocusListener);
        emailInput.setOnFocusChangeListener(signInFocusListener);
        passwordInput.setOnFocusChangeListener(signInFocusListener);
        usernameInput.addTextChangedListener(inputValidationWatcher);
        passwordInput.addTextChangedListener(inputValidationWatcher);
        realnameInput.addTextChangedListener(inputValidationWatcher);
        emailInput.addTextChangedListener(inputValidationWatcher);
        usernameInput.setOnTouchListener(tagTouchListener);
        passwordInput.setOnTouchListener(tagTouchListener);
        realnameInput.setOnTouchListener(tagTouchListener);
        emailInput.setOnTouchListener(tagTouchListener);

        profile.setOnClickListener(new RegisterProfileImageClickListener(this, profile));

        registerButton.setOnClickListener(new RegisterClickListener(this, registerButton, emailInput, usernameInput, realnameInput, passwordInput, textColor));

        // The keyboard action in the registration password field goes through registerButton.
        passwordInput.setOnEditorActionListener(new EnterKeyListener(this, registerButton));

        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        final Resources resources = getResources();
        findViewById(R.id.login_switch).setOnClickListener(new LoginTabClickListener(this));
        findViewById(R.id.emailAddressLabel).setOnClickListener(new RegisterTabClickListener(this));
        final WebView webView = (WebView) findViewById(R.id.info);
        webView.loadDataWithBaseURL(
                null,
                resources.getString(R.string.about_content),
                "text/html",
                Xml.Encoding.UTF_8.name(),
                null
        );
        // Signing out comes after all listeners are wired. The flipper starts on child 0 with the
        // toolbar shown here, whereas showPage(0) hides it.
        SyncManager.signOut(this);
        setToolbarVisible(true);
        setTitle(R.string.sign_in);
    }

    /**
     * Page 0 hides the toolbar, while pages 1 and 2 show it. For example, showPage(1) shows the
     * toolbar, sets the register title and flips to child 1.
     */
    final void showPage(final int targetPage) {
        int titleId = 0;
        flipper.setDisplayedChild(targetPage);
        switch (targetPage) {
            case 0:
                setToolbarVisible(false);
                titleId = R.string.sign_in;
                break;
            case 1:
                setToolbarVisible(true);
                titleId = R.string.register;
                break;
            case 2:
                setToolbarVisible(true);
                titleId = R.string.about;
                break;
            default:
                break;
        }
        setTitle(titleId);
        flipper.setDisplayedChild(targetPage);
    }

    @Override
    public final synchronized void dispatchClick(final int viewId) {
        switch (viewId) {
            case R.id.backButton:
                if (flipper.getDisplayedChild() != 0) {
                    showPage(0);
                }
                break;
            default:
                break;
        }
        super.dispatchClick(viewId);
    }
}
