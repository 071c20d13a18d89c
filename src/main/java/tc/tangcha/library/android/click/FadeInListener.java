/*
 * Makes the FadeInTask's view visible the moment its fade-in animation starts, so a view left
 * invisible by HideViewTask shows up as the fade begins.
 */
package tc.tangcha.library.android.click;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {
	final FadeInTask task;

	FadeInListener(FadeInTask task) {
		this.task = task;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

		task.view.setVisibility(View.VISIBLE);
	}
}
