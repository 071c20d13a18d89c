/*
 * Base for a reading screen. Subclasses supply the book file, store id and version from the intent
 * and build the pager and bars. openBook registers the activity and hands the book to AppHolder;
 * the load callbacks refresh the views; onPause stores the position and onDestroy unregisters the
 * activity.
 */
package tc.tangcha.library.android.app;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.store.BookCache;

/**
 * The activity that shows a book: it opens the book its intent names (or the last one read),
 * builds the pager once the engine has loaded it, and stores the position when it is left.
 */
public abstract class ActivityHost extends Activity {
	/**
	 * Set when there was no book to open; the activity is then finishing.
	 */
	protected boolean openFailed;

	/**
	 * Closes the menu laid over the page; the next Back press or tap on it runs and clears it.
	 */
	public Runnable menuCloser;

	protected abstract CacheFile getBookFile(Intent intent);

	protected abstract long getStoreId(Intent intent);

	protected abstract String getBookVersion(Intent intent);

	public abstract boolean isBarsVisible();

	public abstract void updatePager();

	public abstract void updateBars(int bar);

	/**
	 * Closes the drawer and the menus open over the page.
	 */
	public abstract void dismissMenus();

	/**
	 * The engine opens books only for the activity MessageHelper holds, so this one is set first.
	 * Without a readable file the engine takes the last book read; with neither the activity
	 * finishes.
	 */
	protected final void openBook() {
		// onDestroy undoes this registration through MessageHelper.onActivityDestroyed.
		MessageHelper.setActivity(this);
		Intent intent = getIntent();
		CacheFile file = getBookFile(intent);
		Book recent = BookCache.getInstance().getRecentBook();
		// Goes on when either file exists, so the file handed to openBook below may be null or
		// missing.
		if ((file == null || !file.exists()) && (recent == null || !recent.file.exists())) {
			openFailed = true;
			// The return after finish means the engine is never asked to open anything.
			finish();
			return;
		}
		AppHolder.instance.openBook(file, getStoreId(intent), getBookVersion(intent));
	}

	/**
	 * Called by the engine on the UI thread once the book is parsed and paged.
	 */
	public void onBookLoaded() {
		updatePager();
	}

	/**
	 * The pages were laid out again: the pager takes them, then the bars follow the request as in
	 * updateBars.
	 */
	public final void updatePagerAndBars(int bar) {
		updatePager();
		updateBars(bar);
	}

	/**
	 * Called on every page draw; the reading screen has nothing to do then.
	 */
	public void onPageDrawn() {
	}

	/**
	 * Screen brightness in percent.
	 */
	public final void setBrightness(int progress) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Example: 40 becomes 0.4. The window takes brightness from 0 to 1, so progress is
		// expected to be from 0 to 100.
		attributes.screenBrightness = progress / 100f;
		getWindow().setAttributes(attributes);
	}

	/**
	 * Only a laid-out book stores its position, so leaving while it loads keeps the stored one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// AppHolder.instance is null until the engine exists, so a pause before then stores
		// nothing.
		if (AppHolder.instance != null && AppEnvironment.instance.isReady()) {
			AppHolder.instance.storePosition();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and lets MessageHelper drop this activity.
		MessageHelper.onActivityDestroyed(this);
	}
}
