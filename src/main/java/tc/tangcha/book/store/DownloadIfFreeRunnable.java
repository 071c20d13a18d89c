/*
 * Runnable handed to SyncManager.purchaseBook that downloads the book through the store's
 * confirm-on-mobile path, but only when its tier is 0.
 */
package tc.tangcha.book.store;

import tc.tangcha.model.book.BookItem;

final class DownloadIfFreeRunnable implements Runnable {
	final StoreWebViewClient store;
	final BookItem book;
	
	DownloadIfFreeRunnable(StoreWebViewClient store, BookItem book) {
		this.store = store;
		this.book = book;
	}
	
	@Override
	public final void run() {
		if (book.tier == 0) {
			store.downloadWithConfirm(book);
		}
	}
}
