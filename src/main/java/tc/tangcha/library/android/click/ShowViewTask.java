package tc.tangcha.library.android.click;

import android.view.View;

final class ShowViewTask implements Runnable {
	final SplashThread splash;
	final View view;

	ShowViewTask(SplashThread splashthread, View view1) {
		splash = splashthread;
		view = view1;
	}

	@Override
	public final void run() {
		// Posted with a 5-second delay and removed if the task finishes first.
		view.setVisibility(View.VISIBLE);
	}
}
