/*
 * Checks how ApiClient.parseErrors reads an error answer from the server. Field errors go into the
 * static errors map, other errors show the answer's error message as a toast, and an object with
 * neither returns false. It also checks that ApiResponseHandler.onFailure with an IOException
 * shows the connection error text, even when the body holds field errors.
 */
package tc.tangcha.sync.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

/** How the server's error answers are read: form fields, a message, or a connection error. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@Before
	public void setUp() {
		// Without a screen a message becomes a toast.
		MessageHelper.setActivity(null);
	}

	@Test
	public void formErrorsKeepTheFirstMessageOfEachFieldAndShowNothing() throws Exception {
		// This stale entry must be gone afterwards, so errors is replaced rather than added to.
		ApiClient.errors.put("username", "from an earlier answer");

		// Only the first message of each field is kept, and base is not taken as a field.
		assertTrue(ApiClient.parseErrors(new JSONObject("{\"errors\":{\"email\":[\"is invalid\",\"is taken\"],\"base\":[\"x\"]}}")));
		// Toasts are posted to the main looper, so it is drained before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonMap("email", "is invalid"), ApiClient.errors);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void otherErrorsAreShownAndAnUnreadableOneIsAConnectionError() throws Exception {
		// Errors of no form field fall through to the message.
		assertTrue(ApiClient.parseErrors(new JSONObject("{\"errors\":{\"base\":[\"x\"]},\"error\":\"Account locked.\"}")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Account locked.", ShadowToast.getTextOfLatestToast());
		// An empty answer holds no errors, so parseErrors returns false.
		assertFalse(ApiClient.parseErrors(new JSONObject("{}")));

		new ApiResponseHandler(RuntimeEnvironment.getApplication(), null)
				.onFailure(new IOException(), new JSONObject("{\"errors\":{\"email\":\"is invalid\"}}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
	}
}
