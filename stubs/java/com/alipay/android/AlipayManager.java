// Stand-in for a payment SDK. There is no payment service: every payment answers unpaid, the
// onPaid runnable is not run, and a short "Payment unavailable" message is shown.
// Only a test may make payments succeed, through setPaidForTest.
package com.alipay.android;

import android.app.Activity;
import android.widget.Toast;

public final class AlipayManager {
	private static volatile boolean paidForTest;

	private final Activity activity;
	private final Runnable onPaid;

	public AlipayManager(Activity activity, Runnable onPaid) {
		this.activity = activity;
		this.onPaid = onPaid;
	}

	/** For tests only: makes the following payments succeed (true) or answer unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Pays the order described by orderParams. */
	public void a(String orderParams) {
		activity.runOnUiThread(() -> {
			if (paidForTest) {
				onPaid.run();
			} else {
				Toast.makeText(activity, "Payment unavailable", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
