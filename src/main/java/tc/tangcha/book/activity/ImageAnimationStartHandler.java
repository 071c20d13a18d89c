package tc.tangcha.book.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the listened-to animation starts, this starts the held animation on view, replacing any
 * animation already there.
 */
final class ImageAnimationStartHandler implements Animation.AnimationListener {

    final ImageActivity activity;

    final View view;

    final Animation animation;

    ImageAnimationStartHandler(ImageActivity activity, View view, Animation animation) {
        this.activity = activity;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation anim) {
        view.startAnimation(animation);
    }
}
