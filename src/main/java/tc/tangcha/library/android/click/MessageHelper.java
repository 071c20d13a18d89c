package tc.tangcha.library.android.click;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

import tc.tangcha.model.book.Book;

/**
 * Messages go to the activity last passed to setActivity.
 */
public final class MessageHelper {
	private static final int ERROR = 0x0;
	private static final int SUCCESS = 0x1;

	private static final Queue pending;
	private static final Object lock = new Object();
	private static Activity activity;

	public static void dismissAll() {
		a.a.a.a.a.d.a().b();
	}

	/**
	 * Held statically until onActivityDestroyed clears it.
	 */
	public static void setActivity(Activity activity1) {
		activity = activity1;
	}

	/**
	 * ERROR shows red and SUCCESS shows green, both with the same value 16; any other type shows
	 * nothing.
	 */
	private static void showMessage(Activity activity1, int i, String s) {

		switch (i) {
		case ERROR: {
			a.a.a.a.a.f configuration = new a.a.a.a.a.f();
			configuration.c = android.R.color.holo_red_light;
			configuration.m = 16;
			a.a.a.a.a.a_2 crouton = a.a.a.a.a.a_2.a(
					activity1, s, configuration.a());
			a.a.a.a.a.d.a().a(crouton);
			break;
		}
		case SUCCESS: {
			a.a.a.a.a.f configuration1 = new a.a.a.a.a.f();
			configuration1.c = android.R.color.holo_green_light;
			configuration1.m = 16;
			a.a.a.a.a.a_2 crouton1 = a.a.a.a.a.a_2.a(activity1, s, configuration1.a());
			a.a.a.a.a.d.a().a(crouton1);
			break;
		}

		}
	}

	/**
	 * Does nothing without an activity; otherwise the dialog is set up on the UI thread.
	 */
	public static void showProgress(Activity activity1, String s, Runnable runnable) {
		if (activity1 != null)
			activity1.runOnUiThread(new ProgressTask(activity1, s, runnable));
	}

	public static void showSplash(Activity activity1, Book book, Runnable runnable,
			Runnable runnable1) {
		if (activity1 != null)
			activity1.runOnUiThread(new ShowSplashTask(activity1, book,
					runnable, runnable1));
	}

	public static void showError(String s) {
		showMessage(activity, ERROR, s);
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * The stored activity is cleared only if it is the one being destroyed, so a newer one set
	 * earlier stays.
	 */
	public static void onActivityDestroyed(Activity activity1) {
		a.a.a.a.a.d.a().b();
		if (activity != null && activity == activity1)
			activity = null;
	}

	public static void showSuccess(String s) {
		showMessage(activity, SUCCESS, s);
	}

	static {
		pending = new LinkedList();
	}
}
