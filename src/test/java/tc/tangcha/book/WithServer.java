/*
 * Base class for server tests: one static BookServer is started before a subclass's tests and
 * stopped after them, and is shared by all of them, while each test gets the application and runs
 * AndroidHost.prepare first.
 */
package tc.tangcha.book;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import tc.tangcha.server.BookServer;

/** Set-up of the tests that talk to the replacement server: one server per class, the host prepared for each test. */
public abstract class WithServer {

	protected static BookServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BookServer.startForApp();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void prepareHost() {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
	}
}
