/*
 * Runnable that reaches back through its PaymentCallback to call downloadWithConfirm on the same
 * store and book.
 */
package tc.tangcha.book.store;

final class PurchaseRetryRunnable implements Runnable {
	final PaymentCallback paymentCallback;

	PurchaseRetryRunnable(PaymentCallback paymentCallback) {
		this.paymentCallback = paymentCallback;
	}
	
	@Override
	public final void run() {
		paymentCallback.store.downloadWithConfirm(paymentCallback.book);
	}
}
