/*
 * Drives the sign-in screen against the test server: signing in, registering, the server's field
 * errors, the password reset request and the register page's name and camera handling. One account
 * is registered for the whole class, and the helpers open, signIn and register fill the screen and
 * press its buttons. The shows helper searches a view tree for an exact text and is also used by
 * the settings tests. Server calls run asynchronously, so results are awaited with
 * AndroidHost.waitFor before they are checked.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** J19: sign in, register and the password reset request, against the server. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends WithServer {

	@BeforeClass
	public static void registerAnn() throws Exception {
		// Registered once, so that sign-in, the wrong-password case, the taken address and the
		// reset request all find an existing account.
		server.accounts.register("ann@example.org", "secret1", "ann", "Ann Lee", null);
	}

	/**
	 * Package-visible and static, so other tests in the package can open the sign-in screen too.
	 */
	static SignInActivity open() {
		return (SignInActivity) AndroidHost.launch(RuntimeEnvironment.getApplication(),
				new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
	}

	private static SignInActivity signIn(String email, String password) {
		SignInActivity activity = open();
		((EditText) activity.findViewById(R.id.username)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginButton).performClick();
		return activity;
	}

	/** Fills the register page; the button is enabled once the fields pass the screen's checks. */
	private static SignInActivity register(String email, String username) {
		SignInActivity activity = open();
		// The switch moves the screen from the sign-in page to the register page before the fields
		// are filled.
		activity.findViewById(R.id.login_switch).performClick();
		((EditText) activity.findViewById(R.id.register_emailAddress)).setText(email);
		((EditText) activity.findViewById(R.id.register_username)).setText(username);
		((EditText) activity.findViewById(R.id.register_realname)).setText("Bo Chen");
		((EditText) activity.findViewById(R.id.register_password)).setText("secret2");
		return activity;
	}

	/**
	 * A depth-first search through the view tree for a TextView whose whole text equals the given
	 * string; it returns false when nothing matches.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void signInStoresTheIssuedTokenAndOpensTheSettings() throws Exception {
		SignInActivity activity = signIn("ann@example.org", "secret1");

		AndroidHost.waitFor(activity::isFinishing);
		// The stored token must name a live session on the server, and the profile also takes the
		// real name from the server's answer.
		assertEquals("ann", server.accounts.session(SyncManager.getAccount().oauthToken.get()).username);
		assertEquals("Ann Lee", SyncManager.getAccount().realName.get());
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		SignInActivity activity = signIn("ann@example.org", "wrong-password");

		View content = activity.findViewById(android.R.id.content);
		// The message text comes from the server and must show up on screen, while the user id
		// stays at -1, the signed-out value.
		AndroidHost.waitFor(() -> shows(content, "Invalid email or password."));
		assertFalse(activity.isFinishing());
		assertEquals(-1, SyncManager.getAccount().userId.get());
	}

	@Test
	public void registerCreatesTheAccountAndSignsIn() throws Exception {
		SignInActivity activity = register("bo@example.org", "bo");
		activity.findViewById(R.id.registerButton).performClick();

		AndroidHost.waitFor(activity::isFinishing);
		assertEquals("Bo Chen", server.accounts.user("bo@example.org").realname);
		// After registering, the local user id equals the id the server gave the new account.
		assertEquals(server.accounts.user("bo@example.org").id, SyncManager.getAccount().userId.get());
	}

	@Test
	public void registerMarksTheFieldsTheServerRefused() throws Exception {
		SignInActivity activity = register("ann@example", "ann");
		EditText email = activity.findViewById(R.id.register_emailAddress);
		View button = activity.findViewById(R.id.registerButton);
		assertFalse(button.isEnabled());
		// "ann@example" fails the screen's own check, so the button stays disabled and the field's
		// tag holds the invalid_email text.
		assertEquals(activity.getString(R.string.invalid_email), email.getTag());
		email.setText("ann@example.org");
		button.performClick();

		// Once the corrected address is sent, the checks that follow expect the server's message
		// in the tag, not the screen's own one.
		AndroidHost.waitFor(() -> email.getTag() != null);
		assertEquals("has already been taken", email.getTag());
		// Index 2 of getCompoundDrawables is the right-hand drawable, which the refused field
		// shows.
		assertNotNull(email.getCompoundDrawables()[2]);
		assertEquals("has already been taken", activity.findViewById(R.id.register_username).getTag());
		// The real name was not refused, so its field carries no tag.
		assertEquals(null, activity.findViewById(R.id.register_realname).getTag());
	}

	@Test
	public void passwordResetIsRequestedForTheTypedAddress() throws Exception {
		SignInActivity activity = open();
		activity.findViewById(R.id.addAccountButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("ann@example.org");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The server records a reset token for the typed address, and the screen then shows the
		// profile_synchronized message.
		AndroidHost.waitFor(() -> server.accounts.user("ann@example.org").resetToken != null);
		AndroidHost.waitFor(() -> shows(activity.findViewById(android.R.id.content),
				activity.getString(R.string.profile_synchronized)));
	}

	@Test
	public void registerPageKeepsATypedNameAndTakesACameraPicture() throws Exception {
		SignInActivity activity = register("bo.chen@example.org", "bo");
		EditText name = activity.findViewById(R.id.register_username);
		name.requestFocus();
		activity.findViewById(R.id.register_emailAddress).requestFocus();
		activity.findViewById(R.id.register_realname).requestFocus();
		// Moving focus does not replace a name the user typed.
		assertEquals("bo", name.getText().toString());
		name.setText("");
		activity.findViewById(R.id.register_emailAddress).requestFocus();
		activity.findViewById(R.id.register_realname).requestFocus();
		assertEquals("bo.chen", name.getText().toString());

		SignInActivity.pendingImagePath = StoragePaths.getCacheDir() + "/camera.jpg";
		try (FileOutputStream out = new FileOutputStream(SignInActivity.pendingImagePath)) {
			Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera (request 0) answers with an intent that carries no address.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent());
		// The camera picture is kept in the cache folder under the hash of its path, and that path
		// becomes the profile image.
		assertEquals(StoragePaths.getCacheDir() + "/" + SignInActivity.pendingImagePath.hashCode(), SyncManager.getAccount().profileImage.get());
	}
}
