/*
 * Starts the given animation on the view when run. This lets the start be posted to a handler and
 * begin later, rather than in the caller's own step.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class StartAnimationRunnable implements Runnable {
        final SearchDialogActivity activity;
        final View view;
        final Animation animation;

        StartAnimationRunnable(SearchDialogActivity activity, View view, Animation animation) {
            this.activity = activity;
            this.view = view;
            this.animation = animation;
        }

        @Override
        public final void run() {
            view.startAnimation(animation);
        }
	}
