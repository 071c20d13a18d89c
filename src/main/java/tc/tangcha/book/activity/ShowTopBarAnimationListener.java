/*
 * Shows the reading activity's top bar at the start of its animation, so the bar is visible while
 * it animates. The end and repeat callbacks are left empty.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowTopBarAnimationListener implements Animation.AnimationListener {
        final ReadingActivity activity;

        ShowTopBarAnimationListener(ReadingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            activity.topBar.setVisibility(View.VISIBLE);
        }
	}
