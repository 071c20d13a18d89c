/*
 * Makes the view held by the SlideInAnimationListener visible when the slide_up_out animation
 * starts, so it shows for the whole animation; end and repeat do nothing.
 */
package tc.tangcha.book.action;

import android.view.View;
import android.view.animation.Animation;

final class SetVisibleAnimationListener implements Animation.AnimationListener {
	final SlideInAnimationListener listener;

	SetVisibleAnimationListener(SlideInAnimationListener listener) {
		this.listener = listener;
	}

	public final void onAnimationEnd(Animation animation) {
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		this.listener.view.setVisibility(View.VISIBLE);
	}
}
