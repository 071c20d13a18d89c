/*
 * Open hook for the sliding drawer. It forwards the open to the drawer's slide listener, then
 * clears any running animation on the given view and starts the given one.
 */
package tc.tangcha.book.widget;

import android.view.View;
import android.view.animation.Animation;

final class OpenTransition implements OpenCallback {
	final MultiDirectionSlidingDrawer drawer;
	final View view;
	final Animation animation;

	OpenTransition(MultiDirectionSlidingDrawer drawer, View view, Animation animation) {
		this.drawer = drawer;
		this.view = view;
		this.animation = animation;
	}

	@Override
	public final void onOpen() {
		drawer.slideListener.onOpen();

		view.clearAnimation();
		view.startAnimation(animation);
	}
}
