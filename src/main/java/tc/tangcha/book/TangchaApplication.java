/*
 * Clears the bitmap cache, then keeps the application context in a static field before the base
 * class's onCreate runs.
 */
package tc.tangcha.book;

import android.content.Context;

import com.androidquery.callback.BitmapAjaxCallback;

import tc.tangcha.library.android.base.BaseApplication;

public class TangchaApplication extends BaseApplication {
	public static Context context;

	public void onCreate() {
		BitmapAjaxCallback.clearCache();
		context = getApplicationContext();
		super.onCreate();
	}
}
