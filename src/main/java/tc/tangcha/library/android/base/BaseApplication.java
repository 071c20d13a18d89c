/*
 * Runs the process-wide setup in onCreate, in this order: the static instance, an optional server
 * override from a system property, the external files directory, then the environment, the data
 * store and the download queue.
 */
package tc.tangcha.library.android.base;

import android.app.Application;

import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.holder.AndroidAppHolder;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.SQLiteDataStore;
import tc.tangcha.sync.api.ApiClient;

/**
 * The application base. onCreate sets up what every screen and service reads from the start:
 * the static instance (also the preferences' context), the environment, the store, the download
 * queue and the server address.
 */
public class BaseApplication extends Application {

	/**
	 * System property naming a server to use instead of the built-in hosts, e.g.
	 * http://127.0.0.1:8080. Unset leaves the defaults.
	 */
	public static final String SERVER_PROPERTY = "tc.tangcha.server";

	public static BaseApplication instance;

	/**
	 * The reading engine, created by the first ReadingActivity and kept for the process.
	 */
	public AndroidAppHolder holder;

	public BookReader currentBook;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything built below can already reach the application through it.
		instance = this;
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			// One address replaces both the API base URL and the store base URL.
			ApiClient.baseUrl = server;
			StoreUrls.baseUrl = server;
		}
		// Makes the platform create Android/data/<package>, where StoragePaths keeps the books.
		getExternalFilesDir(null);
		// These objects are not stored in fields here; AppContext, for one, keeps itself reachable
		// as AppEnvironment.instance.
		new AppContext(this);
		new SQLiteDataStore(this);
		new DownloadManager(this);
	}
}
