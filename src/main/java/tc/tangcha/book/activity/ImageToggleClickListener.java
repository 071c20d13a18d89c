package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

final class ImageToggleClickListener implements View.OnClickListener {

    final ImageActivity activity;

    final View view;

    final Animation showAnimation;

    final Animation hideAnimation;

    ImageToggleClickListener(ImageActivity activity, View view, Animation showAnimation, Animation hideAnimation) {
        this.activity = activity;
        this.view = view;
        this.showAnimation = showAnimation;
        this.hideAnimation = hideAnimation;
    }

    @Override
    public final void onClick(View v) {
        // Stops any animation still running, so a click during an animation takes effect at once.
        view.clearAnimation();

        if (activity.hasOverflow) {
            view.startAnimation(showAnimation);
        } else {
            view.startAnimation(hideAnimation);
        }

        // Flips after the choice is made, so clicks alternate between show and hide, starting from
        // the current hasOverflow value.
        activity.hasOverflow = !activity.hasOverflow;
    }
}
