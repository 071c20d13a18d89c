/*
 * Receives a params string from SyncManager.purchaseBook and passes it to a manager created with
 * the store's activity and a PurchaseRetryRunnable. That runnable, when run, downloads the same
 * book through the store's confirm path.
 */
package tc.tangcha.book.store;

import com.alipay.android.AlipayManager;

import tc.tangcha.model.book.BookItem;
import tc.tangcha.sync.callbacks.ParamsListener;

final class PaymentCallback implements ParamsListener {
	final StoreWebViewClient store;
	final BookItem book;

	PaymentCallback(StoreWebViewClient store, BookItem book) {
		this.store = store;
		this.book = book;
	}

	@Override
	public final void onParams(String params) {
		new AlipayManager(store.activity, new PurchaseRetryRunnable(this)).a(params);
	}

}
