/*
 * Posted to the main looper by SplashThread: plays the fade_in_menu animation on the given view,
 * with a FadeInListener that unhides the view when the animation starts.
 */
package tc.tangcha.library.android.click;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tc.tangcha.R;

final class FadeInTask implements Runnable {
	final SplashThread splash;
	final View view;

	FadeInTask(SplashThread splash, View view) {
		this.splash = splash;
		this.view = view;
	}

	@Override
	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(splash.context,
				R.anim.fade_in_menu);
		animation.setAnimationListener(new FadeInListener(this));
		view.startAnimation(animation);
	}
}
