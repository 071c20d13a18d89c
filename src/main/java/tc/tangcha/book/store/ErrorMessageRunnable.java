/*
 * Runnable given to SyncManager.purchaseBook that uses the store's activity to show the
 * network_error string as an error message.
 */
package tc.tangcha.book.store;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

final class ErrorMessageRunnable implements Runnable {
	final StoreWebViewClient store;
	
	ErrorMessageRunnable(StoreWebViewClient store) {
		this.store = store;
	}
	
	@Override
	public final void run() {
		MessageHelper.showError(store.activity.getString(R.string.network_error));
	}
}
