/*
 * Answers the environment's queries for Android by finding the reading screen MessageHelper holds
 * and its book pager; with no such screen it reports page 0 and not ready. The constructor
 * installs the object as the shared instance. getReference and getVersion read the preferences and
 * the package manager through the stored context.
 */
package tc.tangcha.library.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;

/**
 * The Android environment. It reads the page on screen from the reader's pager and keeps the
 * device reference in the preferences.
 */
public class AppContext extends AppEnvironment {
	public final Context context;

	/**
	 * The application creates it once at start; it becomes the environment's instance.
	 */
	public AppContext(Context context) {
		this.context = context;
		// A later construction replaces the instance, so the last one made wins.
		instance = this;
	}

	/**
	 * The reading screen MessageHelper holds, or null when another screen (or none) is current.
	 */
	public static ActivityHost getActivity() {
		Activity activity = MessageHelper.getActivity();
		// Any other activity type yields null, which callers treat as no reading screen.
		return activity instanceof ActivityHost ? (ActivityHost) activity : null;
	}

	private static BookWidget getPager() {
		ActivityHost host = getActivity();
		// The pager is looked up by id on every call and never cached.
		return host == null ? null : (BookWidget) host.findViewById(R.id.book_widget);
	}

	/**
	 * Without a reading screen this is the first page.
	 */
	@Override
	public int getCurrentPage() {
		BookWidget pager = getPager();
		return pager == null ? 0 : pager.getCurrentItem();
	}

	/**
	 * The pager gets its adapter once the book is loaded.
	 */
	@Override
	public boolean isReady() {
		BookWidget pager = getPager();
		// False while PagerManager.loading is set, even when the pager still has an adapter from
		// an earlier layout.
		return pager != null && pager.getAdapter() != null && !PagerManager.loading;
	}

	@Override
	public boolean isBusy() {
		return PagerManager.loading;
	}

	@Override
	public boolean isSelectionEnabled() {
		return isReady();
	}

	/**
	 * A page is being turned, so the reading progress gets its (throttled) sync.
	 */
	@Override
	public void onPageDrag() {
		if (AppHolder.instance != null) {
			AppHolder.instance.runAction("sync");
		}
	}

	/**
	 * Made once per install and kept in the preferences.
	 */
	@Override
	public String getReference() {
		SharedPreferences prefs = context.getSharedPreferences("AppContext", Context.MODE_PRIVATE);
		String reference = prefs.getString("reference", null);
		// The first call creates the reference and commits it synchronously, so later calls and
		// later runs get the same value; clearing the app's data makes a new one.
		if (reference == null) {
			reference = UUID.randomUUID().toString();
			prefs.edit().putString("reference", reference).commit();
		}
		return reference;
	}

	@Override
	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The application's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
