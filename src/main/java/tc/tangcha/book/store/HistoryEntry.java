/*
 * Holds a page's title and address in two final fields, set once when the entry is built.
 */
package tc.tangcha.book.store;

/**
 * One page in a web view's back history.
 */
public final class HistoryEntry {
	public final String title;
	public final String url;

	public HistoryEntry(String title, String url) {
		this.title = title;
		this.url = url;
	}
}
