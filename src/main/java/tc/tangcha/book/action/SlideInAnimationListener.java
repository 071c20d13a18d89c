/*
 * Chains the menu background animations. When the slide-in animation ends, it loads slide_up_out
 * and starts it on the same view, attaching a SetVisibleAnimationListener that makes the view
 * visible as that animation starts.
 */
package tc.tangcha.book.action;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tc.tangcha.book.R;

final class SlideInAnimationListener implements Animation.AnimationListener {
	final TocItemClickListener listener;
	final Context context;
	final View view;

	SlideInAnimationListener(TocItemClickListener listener, Context context, View view) {
		this.listener = listener;
		this.context = context;
		this.view = view;
	}

	/**
	 * The parameter is the finished slide-in; a fresh animation is loaded on every end.
	 */
	public final void onAnimationEnd(Animation slideIn) {
		Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up_out);
		animation.setAnimationListener(new SetVisibleAnimationListener(this));
		this.view.startAnimation(animation);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
