package tc.tangcha.book.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.DataStore;
import tc.tangcha.server.Accounts;
import tc.tangcha.server.BookServer;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** J22: the background update check, run as the alarm starts it in a fresh process. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private static BookServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BookServer.startForApp();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void registersTheDeviceAndPostsTheMessagesAndTheShelfBooksUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		server.accounts.register("cy@example.org", "secret1", "cy", "Cy", null);
		Accounts.User user = server.accounts.user("cy@example.org");
		SyncManager.getAccount().userId.set(user.id);
		SyncManager.getAccount().oauthToken.set(server.accounts.signIn("cy@example.org", "secret1"));
		// Version 2 of item 101 lies on the shelf (the server has 3), stored as a finished download.
		File file = EpubMaker.write(new File(StoragePaths.getBooksDir(), "2book101.epub"), "The River and the Mill", "Mina Hale", "en");
		Book.open(CacheFile.fromPath(file.getPath()), 101, "2");
		AndroidHost.waitFor(() -> DataStore.getInstance().getBookMap().containsKey(101L));
		// A fresh process: no book cache yet.
		Field cache = BookCache.class.getDeclaredField("instance");
		cache.setAccessible(true);
		cache.set(null, null);

		app.startService(new Intent(app, UpdateService.class));
		AndroidHost.runStartedServices(app);

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		AndroidHost.waitFor(() -> notifications.getNotification(6532) != null && notifications.getNotification(7001) != null);
		assertTrue(String.valueOf(notifications.getNotification(6532).tickerText).contains("The River and the Mill"));
		assertEquals("Look in New releases for this week's books.", String.valueOf(notifications.getNotification(7001).tickerText));
		assertNull(notifications.getNotification(7002));
		assertEquals(android.os.Build.MODEL, user.devices.get(AppEnvironment.instance.getReference()));
	}
}
