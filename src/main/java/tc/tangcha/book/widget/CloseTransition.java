/*
 * Close hook for the sliding drawer. It first forwards the close to the drawer's slide listener.
 * It then restarts the given animation on the given view. If an app holder exists, it finally asks
 * the holder to run its repaintToc action.
 */
package tc.tangcha.book.widget;

import android.view.View;
import android.view.animation.Animation;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.sync.ReaderView;

final class CloseTransition implements CloseCallback {
	final MultiDirectionSlidingDrawer drawer;
	final View view;
	final Animation animation;
	
	CloseTransition(MultiDirectionSlidingDrawer drawer, View view, Animation animation) {
		this.drawer = drawer;
		this.view = view;
		this.animation = animation;
	}

	@Override
	public final void onClose() {
		drawer.slideListener.onClose(); 

		view.clearAnimation();
		view.startAnimation(animation);
		
		// The holder instance is cast to ReaderView; when no instance exists, the repaint is
		// skipped.
		ReaderView reader = (ReaderView)AppHolder.instance;
		if (reader != null) {
			reader.runAction("repaintToc");
		}
	}
}
