package tc.tangcha.book;

import android.content.Context;

import tc.tangcha.library.android.base.BaseApplication;

public class TangchaApplication extends BaseApplication {
	public static Context context;

	/**
	 * context is set before super.onCreate(), so the static is filled while the base startup runs.
	 */
	public void onCreate() {
		com.a.b.a_2.c();
		context = getApplicationContext();
		super.onCreate();
	}
}
