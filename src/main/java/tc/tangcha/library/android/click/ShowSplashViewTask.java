/*
 * Plays the expand animation on the given view, which SplashThread passes as the book list footer;
 * it is posted either after the show time or through a click listener.
 */
package tc.tangcha.library.android.click;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tc.tangcha.R;

final class ShowSplashViewTask implements Runnable {
	final SplashThread splash;
	final View view;

	ShowSplashViewTask(SplashThread splash, View view) {
		this.splash = splash;
		this.view = view;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(splash.context,
				R.anim.expand);
		view.startAnimation(animation);
	}
}
