/*
 * Reacts to a checked change by telling the activity the layout changed, then slides the tab view
 * horizontally for 500 ms with ease-in-out and holds its end position. The distance is the gap
 * between the centres of the tab and the target.
 */
package tc.tangcha.book.activity;

import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.CheckedChangeListener;

final class SlideIndicatorListener implements CheckedChangeListener {

    final BookBaseActivity activity;

    final View tab;

    final View target;

    SlideIndicatorListener(BookBaseActivity activity, View tab, View target) {
        this.activity = activity;
        this.tab = tab;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(int id) {
        activity.onLayoutChanged(id);

        // getLeft ignores translation, so from API 11 getX, which includes it, gives the tab's
        // centre instead.
        int originX = tab.getLeft() + tab.getWidth() / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            originX = (int) (tab.getX() + tab.getWidth() / 2);
        }

        int targetX = target.getLeft() + target.getWidth() / 2;
        Animation animation;

        // The shelf tab slides back from the target to the tab's own place, and other ids slide
        // from the tab to the target.
        if (id == R.id.btn1) {
            // Example: a tab centre of 100 and a target centre of 300 give 200, so btn1 runs from
            // 200 back to 0 and other ids run from 0 to 200.
            animation = new TranslateAnimation(targetX - originX, 0, 0, 0);
        } else {
            animation = new TranslateAnimation(0, targetX - originX, 0, 0);
        }

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Without fill-after the view would jump back to its layout position when the animation
        // ends.
        animation.setFillAfter(true);

        tab.startAnimation(animation);
    }
}
