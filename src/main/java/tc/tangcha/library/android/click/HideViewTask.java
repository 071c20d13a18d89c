package tc.tangcha.library.android.click;

import android.view.View;

final class HideViewTask implements Runnable {
	final SplashThread splash;
	final View view;

	HideViewTask(SplashThread splashthread, View view1) {
		splash = splashthread;
		view = view1;
	}

	@Override
	public final void run() {
		// INVISIBLE keeps the indicator's space in the layout, unlike GONE.
		view.setVisibility(View.INVISIBLE);
	}

}
