/*
 * Plays the slide-down animation on the menu view. RemoveViewOnAnimationEnd, which is given this
 * runnable, takes the view out of the layout when the animation finishes, so the view stays in
 * place while it animates.
 */
package tc.tangcha.book.action;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import tc.tangcha.book.R;

/**
 * Slides the menu view down and out, then removes it from the layout once the animation ends.
 */
final class MenuCloseRunnable implements Runnable {
	final TocItemClickListener listener;
	final Context context;
	final FrameLayout layout;
	final View view;

	MenuCloseRunnable(TocItemClickListener listener, Context context, FrameLayout layout, View view) {
		this.listener = listener;
		this.context = context;
		this.layout = layout;
		this.view = view;
	}

	public final void run() {
		Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_down_out);
		// The listener is attached before startAnimation, so the end callback cannot be missed.
		animation.setAnimationListener(new RemoveViewOnAnimationEnd(this));
		this.view.startAnimation(animation);
	}
}
