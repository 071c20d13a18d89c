/*
 * Makes a view visible; SplashThread posts it with a 5 second delay and cancels it if the task
 * finishes first.
 */
package tc.tangcha.library.android.click;

import android.view.View;

final class ShowViewTask implements Runnable {
	final SplashThread splash;
	final View view;

	ShowViewTask(SplashThread splash, View view) {
		this.splash = splash;
		this.view = view;
	}

	@Override
	public final void run() {
		view.setVisibility(View.VISIBLE);
	}
}
