/*
 * Positive-button handler of the large-download dialog in StoreWebViewClient; any click it
 * receives queues the book through addBook, whatever the button index.
 */
package tc.tangcha.book.store;

import android.content.DialogInterface;

import tc.tangcha.model.book.BookItem;

final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
	final StoreWebViewClient store;
	final BookItem book;

	PurchaseConfirmListener(StoreWebViewClient store, BookItem book) {
		this.store = store;
		this.book = book;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		store.addBook(book);
	}
}
