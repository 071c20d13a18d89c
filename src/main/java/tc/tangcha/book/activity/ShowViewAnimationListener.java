/*
 * Makes the view visible when its animation starts, so a view hidden beforehand appears only once
 * the animation runs; the end and repeat callbacks do nothing.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowViewAnimationListener implements Animation.AnimationListener {
		final SearchDialogActivity activity;
        final View view;

		ShowViewAnimationListener(SearchDialogActivity activity, View view) {
			this.activity = activity;
            this.view = view;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			view.setVisibility(View.VISIBLE);
		}
	}
