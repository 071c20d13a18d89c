/*
 * Checks two entry points outside the reading flow without a server: the launcher's shortcut
 * picker and the title-bar drop-down menu of the shelf screen. Each test starts from a prepared
 * host and an emptied book store, so only the books a test adds are listed. The helper choose
 * opens the drop-down and clicks one item of the latest popup window, and the menu test uses it in
 * turn for settings, share and feedback.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.model.book.Book;
import tc.tangcha.sync.callbacks.SyncManager;

/** J23 the launcher's shortcut picker; J24 the title-bar drop-down menu. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAndMenuTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// AndroidHost.prepare runs before every test, and Books.reset leaves the picker with only
		// the book added in that test.
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		Books.reset();
	}

	@Test
	public void createShortcutAnswersWithAShortcutThatOpensTheChosenBook() throws Exception {
		Book book = Books.put("River", 7, "2");
		Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// The manifest must route ACTION_CREATE_SHORTCUT to the picker activity, which the test
		// checks as the first match.
		assertEquals(BookShortcutCreatorActivity.class.getName(),
				app.getPackageManager().queryIntentActivities(request, 0).get(0).activityInfo.name);
		Activity picker = Robolectric.buildActivity(BookShortcutCreatorActivity.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// Idling the main looper lets the list fill before the first row is clicked.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(list).performItemClick(0);

		// Clicking a row finishes the picker with RESULT_OK and a shortcut intent carrying the
		// book's title and a bitmap icon.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("River", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other bit set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
		// The book's path, store id 7 and version "2" travel as extras, so the shortcut can reopen
		// the same book.
		assertEquals(book.getPath(), open.getStringExtra("BookPath"));
		assertEquals(7, open.getLongExtra("StoreId", 0));
		assertEquals("2", open.getStringExtra("BookVersion"));
	}

	/**
	 * The menu opens in a popup window, so its items are found in the latest popup's content view
	 * rather than in the activity.
	 */
	private void choose(Activity activity, int item) {
		activity.findViewById(R.id.title_button).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void menuOpensSignInOrSettingsTheShareDialogAndTheFeedbackMail() {
		Activity shelf = AndroidHost.launch(app, new Intent(app, BooksAndStoreActivity.class));

		choose(shelf, R.id.settings);
		// With no user signed in, settings leads to the sign-in screen; once the user id is set to
		// 5 the same item opens the settings screen.
		assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		SyncManager.getAccount().userId.set(5);
		choose(shelf, R.id.settings);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		choose(shelf, R.id.share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// The share dialog shows the version label "v1.0", and tapping its image closes it.
		assertEquals("v1.0", ((TextView) share.findViewById(R.id.version)).getText().toString());
		share.findViewById(R.id.image).performClick();
		assertFalse(share.isShowing());

		choose(shelf, R.id.feedback);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// Feedback opens a chooser wrapping a mail intent of type message/rfc822 with the subject
		// "Feedback".
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
