/*
 * Runnable passed to SyncManager.loadPurchased that shows the library_added string as a success
 * message, read through the application context of the store's activity.
 */
package tc.tangcha.book.store;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

final class MessageRunnable implements Runnable {
	final StoreWebViewClient store;

	MessageRunnable(StoreWebViewClient store) {
		this.store = store;
	}
	
	@Override
	public final void run() {
		MessageHelper.showSuccess(store.activity.getApplicationContext().getString(R.string.library_added));
	}

}
