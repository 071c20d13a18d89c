/*
 * Drives the settings screen of a signed-in account against the test server and checks what
 * reaches the server and the stored profile. The account is registered once per class, and each
 * test starts from a profile filled in as a sign-in would leave it. One test edits the profile and
 * sends a gallery and a camera picture, using the nested Gallery provider as the media store that
 * answers the pick. Another flips the switches, the language and a manual sync, and the last logs
 * out and follows the sign-in screen that signs the account out.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.server.Accounts;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** J20: the settings screen of a signed-in user, against the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends WithServer {

	/**
	 * The server's record of the account, fetched again before each test; its realname, avatar and
	 * devices fields show what the screen has sent.
	 */
	private Accounts.User user;

	/**
	 * Runs once per class, so every test shares the one account; `server` is static in WithServer
	 * because this static method reaches it.
	 */
	@BeforeClass
	public static void registerDee() throws Exception {
		server.accounts.register("dee@example.org", "secret1", "dee", "Dee", null);
	}

	/** Signed in as dee, as a sign-in leaves the account. */
	@Before
	public void setUp() {
		// The profile fields are set one by one, with a token the server really issued, so that
		// requests made by the screen pass the server's session check.
		user = server.accounts.user("dee@example.org");
		ProfileSettings profile = SyncManager.getAccount();
		profile.userId.set(user.id);
		profile.oauthToken.set(server.accounts.signIn("dee@example.org", "secret1"));
		profile.userName.set(user.username);
		profile.realName.set(user.realname);
		profile.emailAddress.set(user.email);
	}

	/**
	 * Launches through AndroidHost rather than a bare Robolectric controller, so the screen runs
	 * in the prepared host environment.
	 */
	private SettingActivity open() {
		return (SettingActivity) AndroidHost.launch(app, new Intent(app, SettingActivity.class));
	}

	@Test
	public void profileChangesAndTheGalleryPictureReachTheServer() throws Exception {
		SettingActivity activity = open();
		assertEquals("dee@example.org", ((TextView) activity.findViewById(R.id.userEmail)).getText().toString());
		// The account label has its own place in the title bar, right of the back label and the loading indicator.
		assertTrue(activity.findViewById(R.id.title_menu).getLeft() >= activity.findViewById(R.id.indicator).getRight());
		// The app icon opens the profile page, and the update button sends the edited name and
		// real name.
		activity.findViewById(R.id.appIcon).performClick();
		((TextView) activity.findViewById(R.id.userInfoUserName)).setText("deedee");
		((TextView) activity.findViewById(R.id.realName)).setText("Dee Ray");
		activity.findViewById(R.id.btnUpdateUserInfo).performClick();
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		// The update runs asynchronously, so the test waits until both the local user name has
		// changed and the flipper is back on its first page.
		AndroidHost.waitFor(() -> "deedee".equals(SyncManager.getAccount().userName.get()) && flipper.getDisplayedChild() == 0);
		assertEquals("Dee Ray", user.realname);

		// A real 600x400 JPEG is written to the cache folder so that the upload has actual image
		// bytes to send.
		File photo = new File(StoragePaths.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Set before the provider is registered, because query reads this static field for every
		// pick.
		Gallery.picture = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		activity.findViewById(R.id.profile_image).performClick();
		// The second item of the picture dialog is the gallery choice, which starts an activity
		// for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Answers that same request with a content address; the screen resolves it through Gallery
		// to the file written above.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// The local profile image ends up as the server's avatar address for this user, and the
		// server holds a non-empty avatar.
		AndroidHost.waitFor(() -> SyncManager.getAccount().profileImage.get().endsWith("/users/" + user.id + "/avatar.jpg"));
		assertTrue(user.avatar.length() > 0);
		// The working copy is named after the hash of the picture's path, and it no longer exists
		// once the upload is done.
		assertFalse(new File(StoragePaths.getCacheDir() + "/" + photo.getPath().hashCode()).exists());

		// A photo from the camera (request 0), which answers with an intent that carries no address.
		SettingActivity.pendingImagePath = photo.getPath();
		// The camera answer deletes the captured file at once, while the hashed working copy only
		// disappears after the upload, hence the wait that follows.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent());
		assertFalse(photo.exists());
		AndroidHost.waitFor(() -> !new File(StoragePaths.getCacheDir() + "/" + photo.getPath().hashCode()).exists());
	}

	/** The host's media store, answering the gallery's pick with the picture's file. */
	public static final class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself, so the test has no
		 * instance to hand the path to.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Always a single row with only the DATA column, whatever the address or selection,
			// which is all the screen reads to find the file.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[]{picture});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The writing operations are never used by the screen in these tests and do nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void switchesLanguageAndSyncNowAreKept() throws Exception {
		SettingActivity activity = open();
		// Each switch gets exactly one click, and the checks below expect every one of them to be
		// on afterwards.
		for (int id : new int[]{R.id.checkCorrection, R.id.checkAnimation, R.id.checkVolumeFlip, R.id.syncProgress, R.id.syncBookmark})
			((CheckBox) activity.findViewById(id)).performClick();
		activity.findViewById(R.id.btnLanguage).performClick();
		// Choosing the second language entry turns the language flag off and sets the label to the
		// language_trad string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The first tab shows the third page of the flipper, and tapping the sync container then
		// starts a manual sync.
		activity.findViewById(R.id.btnTab0).performClick();
		activity.findViewById(R.id.sync_container).performClick();

		ProfileSettings profile = SyncManager.getAccount();
		assertTrue(profile.allowCorrection.get() && profile.allowAnimation.get() && profile.flipByVolume.get());
		assertTrue(profile.syncReadingProgress.get() && profile.syncBookmarks.get());
		assertFalse(profile.language.get());
		assertEquals(activity.getString(R.string.language_trad), ((TextView) activity.findViewById(R.id.languageText)).getText().toString());
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
		// The sync is asynchronous, so the test waits until the completion message appears
		// somewhere in the content view.
		AndroidHost.waitFor(() -> SignInActivityTest.shows(activity.findViewById(android.R.id.content), activity.getString(R.string.message_sync_completed)));
	}

	@Test
	public void logOutUnregistersTheDeviceClearsTheShelfAndSignsOut() throws Exception {
		// Device registration is asynchronous; the server keys the device by the host's
		// AppEnvironment reference.
		SyncManager.registerDevice(app);
		AndroidHost.waitFor(() -> user.devices.containsKey(AppEnvironment.instance.getReference()));
		// A shelf book with store id 105 and version "1" is written to disk, so logging out has a
		// file and a cache entry to clear.
		File file = EpubMaker.write(new File(StoragePaths.getBooksDir(), "1book105.epub"), "A Map of Small Roads", "Mina Hale", "en");
		Books.put(file, 105, "1");
		SettingActivity activity = open();

		// The second tab asks for confirmation, and the positive button confirms the log-out.
		activity.findViewById(R.id.btnTab1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AndroidHost.waitFor(() -> user.devices.isEmpty());
		AndroidHost.waitFor(() -> BookCache.getInstance().getBook(105) == null);
		assertFalse(file.exists());
		assertTrue(activity.isFinishing());
		// The sign-in screen that opens signs the account out.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		// The token is read before the sign-in screen launches, because it is checked against the
		// server's sessions after the sign-out.
		String token = SyncManager.getAccount().oauthToken.get();
		AndroidHost.launch(app, next);
		// The session is gone on the server and the local user id is back to -1, the value of a
		// signed-out profile.
		AndroidHost.waitFor(() -> server.accounts.session(token) == null && SyncManager.getAccount().userId.get() == -1);
	}
}
