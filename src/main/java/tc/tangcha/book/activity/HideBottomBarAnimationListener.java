/*
 * Finishes hiding the bottom bar when its animation ends. The bar is set to GONE, and the loading
 * indicator is shown only while the engine reports playback. A null engine counts as not playing,
 * so the indicator is then hidden.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideBottomBarAnimationListener implements Animation.AnimationListener {
        final ReadingActivity activity;

        HideBottomBarAnimationListener(ReadingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            activity.bottomBar.setVisibility(View.GONE);
            boolean playing = activity.engine != null ? activity.engine.isPlaying() : false;
            activity.setLoadingVisible(playing);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
	}
