/*
 * Removes the splash view from its container only when the fade-out animation ends, so the splash
 * stays on screen for the whole fade.
 */
package tc.tangcha.library.android.click;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
	final FadeOutTask task;

	FadeOutListener(FadeOutTask task) {
		this.task = task;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		task.splash.container.removeView(task.splash.view);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
