/*
 * Makes a view invisible while keeping its layout space; SplashThread posts it to hide the
 * progress indicator once the background task returns.
 */
package tc.tangcha.library.android.click;

import android.view.View;

final class HideViewTask implements Runnable {
	final SplashThread splash;
	final View view;

	HideViewTask(SplashThread splash, View view) {
		this.splash = splash;
		this.view = view;
	}

	@Override
	public final void run() {
		view.setVisibility(View.INVISIBLE);
	}

}
