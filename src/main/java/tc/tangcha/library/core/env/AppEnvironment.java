/*
 * Abstract view of the platform state the engine reads: the page on screen, whether a book is
 * ready or being laid out, selection, drag notices, a device reference and the version name. Code
 * reaches it through the static instance.
 */
package tc.tangcha.library.core.env;

/**
 * What the engine and the sync code read from the platform. The application sets the one
 * instance when it starts, before any screen or service runs.
 */
public abstract class AppEnvironment {
	public static AppEnvironment instance;

	/**
	 * Index of the page on screen.
	 */
	public abstract int getCurrentPage();

	/**
	 * A book is on screen and laid out.
	 */
	public abstract boolean isReady();

	/**
	 * Pages are being laid out.
	 */
	public abstract boolean isBusy();

	public abstract boolean isSelectionEnabled();

	/**
	 * Told on each move of a page drag.
	 */
	public abstract void onPageDrag();

	/**
	 * A stable reference for this device.
	 */
	public abstract String getReference();

	/**
	 * The application's version name.
	 */
	public abstract String getVersion();
}
