package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class ImageToggleClickListener implements View.OnClickListener {

    final ImageActivity activity;

    final View view;

    final Animation collapseAnimation;

    final Animation expandAnimation;

    ImageToggleClickListener(ImageActivity activity, View view, Animation collapseAnimation, Animation expandAnimation) {
        this.activity = activity;
        this.view = view;
        this.collapseAnimation = collapseAnimation;
        this.expandAnimation = expandAnimation;
    }

    @Override
    public final void onClick(View v) {
        // Stops any animation still running, so a click during an animation takes effect at once.
        view.clearAnimation();

        if (activity.expanded) {
            view.startAnimation(collapseAnimation);
        } else {
            view.startAnimation(expandAnimation);
        }

        // Flips after the choice is made, so clicks alternate between collapse and expand,
        // starting from the current expanded value.
        activity.expanded = !activity.expanded;
    }
}
