// Stand-in for a payment SDK. There is no payment service: every payment answers unpaid, the
// onPaid runnable is not run, and a short "Payment unavailable" message is shown.
package com.alipay.android;

import android.app.Activity;
import android.widget.Toast;

public final class AlipayManager {
	private final Activity activity;

	public AlipayManager(Activity activity, Runnable onPaid) {
		this.activity = activity;
	}

	/** Pays the order described by orderParams. */
	public void a(String orderParams) {
		activity.runOnUiThread(() -> Toast.makeText(activity, "Payment unavailable", Toast.LENGTH_SHORT).show());
	}
}
