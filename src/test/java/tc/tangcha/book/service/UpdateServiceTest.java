/*
 * Runs UpdateService once in a Robolectric process that has a signed-in account and an outdated
 * shelf book. It then checks the notifications the service posts, where their intents lead, and
 * that the device was registered with the server account. The account's id and token are written
 * into SyncManager before the start. The book cache singleton is cleared to match a fresh process.
 */
package tc.tangcha.book.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.WithServer;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.server.Accounts;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** J22: the background update check, run as the alarm starts it in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends WithServer {

	@Test
	public void registersTheDeviceAndPostsTheMessagesAndTheShelfBooksUpdate() throws Exception {
		// The account is created on the test server, and its id and token are stored as the app's
		// signed-in account.
		server.accounts.register("cy@example.org", "secret1", "cy", "Cy", null);
		Accounts.User user = server.accounts.user("cy@example.org");
		SyncManager.getAccount().userId.set(user.id);
		SyncManager.getAccount().oauthToken.set(server.accounts.signIn("cy@example.org", "secret1"));
		// Version 2 of item 101 lies on the shelf (the server has 3), stored as a finished download.
		Books.put(EpubMaker.write(new File(StoragePaths.getBooksDir(), "2book101.epub"), "The River and the Mill", "Mina Hale", "en"), 101, "2");
		// A fresh process: no book cache yet.
		ReflectionHelpers.setStaticField(BookCache.class, "instance", null);

		// Robolectric only records startService, so the recorded service is then run through
		// AndroidHost.
		app.startService(new Intent(app, UpdateService.class));
		AndroidHost.runStartedServices(app);

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Both notifications come from background work, so the test waits for them.
		AndroidHost.waitFor(() -> notifications.getNotification(6532) != null && notifications.getNotification(7001) != null);
		assertTrue(String.valueOf(notifications.getNotification(6532).tickerText).contains("The River and the Mill"));
		assertEquals("Look in New releases for this week's books.", String.valueOf(notifications.getNotification(7001).tickerText));
		assertNull(notifications.getNotification(7002));
		// The update opens the store's updates, though the message's pending intent was made first.
		assertEquals(0, shadowOf(notifications.getNotification(6532).contentIntent).getSavedIntent().getIntExtra("StoreView", -1));
		// The message's intent carries no StoreView extra, so it reads the default -1.
		assertEquals(-1, shadowOf(notifications.getNotification(7001).contentIntent).getSavedIntent().getIntExtra("StoreView", -1));
		// The device was registered under this install's reference with the device model as its
		// name.
		assertEquals(android.os.Build.MODEL, user.devices.get(AppEnvironment.instance.getReference()));
	}
}
