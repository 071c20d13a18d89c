/*
 * Static front end for user feedback: it keeps one current Activity, shows red error or green
 * success Croutons for it, and starts progress-dialog and splash work on an activity's UI thread.
 * setActivity sets the activity that showError and showSuccess use, and onActivityDestroyed drops
 * it again.
 */
package tc.tangcha.library.android.click;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Manager;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.LinkedList;
import java.util.Queue;

import tc.tangcha.model.book.Book;

public final class MessageHelper {
	private static final int ERROR = 0x0;
	private static final int SUCCESS = 0x1;

	private static final Queue pending;
	private static final Object lock = new Object();
	private static Activity activity;

	public static void dismissAll() {
		Manager.getInstance().clearCroutonQueue();
	}

	public static void setActivity(Activity current) {
		activity = current;
	}

	/**
	 * Both branches build a style with text size 16 and differ only in background colour; a type
	 * other than ERROR or SUCCESS shows nothing. Each Crouton goes into the shared Manager queue,
	 * which dismissAll and onActivityDestroyed empty.
	 */
	private static void showMessage(Activity target, int type, String message) {

		switch (type) {
		case ERROR: {
			Style.Builder configuration = new Style.Builder();
			configuration.backgroundColorResourceId = android.R.color.holo_red_light;
			configuration.textSize = 16;
			Crouton crouton = Crouton.makeText(
					target, message, configuration.build());
			Manager.getInstance().add(crouton);
			break;
		}
		case SUCCESS: {
			Style.Builder configuration = new Style.Builder();
			configuration.backgroundColorResourceId = android.R.color.holo_green_light;
			configuration.textSize = 16;
			Crouton crouton = Crouton.makeText(target, message, configuration.build());
			Manager.getInstance().add(crouton);
			break;
		}

		}
	}

	/**
	 * Does nothing for a null activity; otherwise the dialog is shown on the UI thread and the
	 * task runs on a separate low-priority thread, see ProgressTask.
	 */
	public static void showProgress(Activity activity, String message, Runnable task) {
		if (activity != null)
			activity.runOnUiThread(new ProgressTask(activity, message, task));
	}

	public static void showSplash(Activity activity, Book book, Runnable task,
			Runnable onDone) {
		if (activity != null)
			activity.runOnUiThread(new ShowSplashTask(activity, book,
					task, onDone));
	}

	public static void showError(String message) {
		showMessage(activity, ERROR, message);
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * The queue is cleared for any destroyed activity, but the stored activity is dropped only if
	 * it is the one being destroyed, so destroying an older activity after a newer one was set
	 * leaves the newer one in place.
	 */
	public static void onActivityDestroyed(Activity destroyed) {
		Manager.getInstance().clearCroutonQueue();
		if (activity != null && activity == destroyed)
			activity = null;
	}

	public static void showSuccess(String message) {
		showMessage(activity, SUCCESS, message);
	}

	static {
		pending = new LinkedList();
	}
}
