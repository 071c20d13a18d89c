/*
 * Sets the sliding drawer to GONE only after its hide animation ends, so the drawer stays visible
 * for the whole animation. The start and repeat callbacks are ignored.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideDrawerAnimationListener implements Animation.AnimationListener {
		final ReadingActivity activity;

		HideDrawerAnimationListener(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			activity.slidingDrawer.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}
