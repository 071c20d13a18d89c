/*
 * Plays the fade_out animation on the splash view on the UI thread; its FadeOutListener then takes
 * the view out of the container once the fade finishes.
 */
package tc.tangcha.library.android.click;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tc.tangcha.R;

final class FadeOutTask implements Runnable {
	final SplashThread splash;

	FadeOutTask(SplashThread splash) {
		this.splash = splash;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(splash.context,
				R.anim.fade_out);
		animation.setAnimationListener(new FadeOutListener(this));
		splash.view.startAnimation(animation);
	}

}
