/*
 * Holds the reading engine's shared state: the static current engine, the page text on screen, the
 * Android holder, the playback flag and a registry of actions by id. Set-up order matters: the
 * AndroidAppHolder constructor fills holder, then initialize publishes the engine through
 * instance. runInBackground, confirm and setTitle all go through holder, so they fail until it is
 * set. Actions are kept in a ConcurrentHashMap, so registering on the UI thread and running from
 * other threads needs no extra lock.
 */
package tc.tangcha.library.core.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tc.tangcha.library.android.holder.AndroidAppHolder;
import tc.tangcha.library.core.base.ApiBase;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.model.book.Book;

/**
 * The reading engine: the one current instance, the page text the views show, and the actions
 * the reading screen registers by id.
 */
public abstract class AppHolder {
	/**
	 * The engine the views use. It is set by initialize, once the engine has its Android holder.
	 */
	public static AppHolder instance;

	/**
	 * The page text the views draw, hit-test and take titles from.
	 */
	public PageText pageText;

	/**
	 * The Android side (worker thread, window title); set by the AndroidAppHolder constructor.
	 */
	public AndroidAppHolder holder;

	/**
	 * True while the playback service reports that audio is playing.
	 */
	public volatile boolean playing;

	/**
	 * Registered from the UI thread, run from any thread.
	 */
	private final Map<String, ApiBase> actions = new ConcurrentHashMap<String, ApiBase>();

	public abstract void openBook(CacheFile file, long storeId, String version);

	/**
	 * 0 shows the text as it is, 1 converts it to traditional, 2 to simplified script.
	 */
	public abstract int getChineseVariant();

	public abstract void storePosition();

	/**
	 * One-time set-up, after the holder is attached: this engine becomes the current one.
	 */
	public final void initialize() {
		instance = this;
	}

	public final void setCurrentView(PageText view) {
		pageText = view;
	}

	/**
	 * A second action under the same id replaces the first.
	 */
	public final void addAction(String id, ApiBase action) {
		// ConcurrentHashMap rejects a null id or a null action here with a NullPointerException.
		actions.put(id, action);
	}

	/**
	 * A null or unknown id does nothing.
	 */
	public final void runAction(String id, Object... params) {
		// ConcurrentHashMap rejects null keys, so a null id is turned into no action before the
		// lookup.
		ApiBase action = id == null ? null : actions.get(id);
		if (action != null) {
			action.run(params);
		}
	}

	public final boolean isPlaying() {
		return playing;
	}

	/**
	 * Runs the task off the UI thread while the book's title shows as the progress message.
	 */
	public final void runInBackground(Book book, Runnable task) {
		// book must not be null; its title becomes the progress message.
		holder.runInBackground(book.getTitle(), task);
	}

	/**
	 * Applies a changed setting: the task runs off the UI thread while the message shows.
	 */
	public final void confirm(String message, Runnable task) {
		holder.runInBackground(message, task);
	}

	public final void setTitle(String title) {
		holder.setTitle(title);
	}
}
