/*
 * Removes the MenuCloseRunnable's view from its layout once the animation ends, so the menu leaves
 * the screen only after the animation finishes; start and repeat are ignored.
 */
package tc.tangcha.book.action;

import android.view.animation.Animation;

final class RemoveViewOnAnimationEnd implements Animation.AnimationListener {
	final MenuCloseRunnable runnable;

	RemoveViewOnAnimationEnd(MenuCloseRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.runnable.layout.removeView(this.runnable.view);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
