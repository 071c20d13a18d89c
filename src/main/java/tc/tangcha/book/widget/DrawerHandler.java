/*
 * Drives the drawer's animation on the thread whose looper this handler belongs to. Each
 * MSG_ANIMATE message makes the drawer advance its animation by one step.
 */
package tc.tangcha.book.widget;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {
	private DrawerHandler(MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	DrawerHandler(MultiDirectionSlidingDrawer multiDirectionSlidingDrawer, byte b) {
		this(multiDirectionSlidingDrawer);
	}

	final MultiDirectionSlidingDrawer drawer;
	@Override
	public final void handleMessage(Message m) {
		// Only MSG_ANIMATE is acted on; every other message is dropped.
		switch (m.what) {
		case MultiDirectionSlidingDrawer.MSG_ANIMATE:
			drawer.doAnimation();
			return;
		default:
			return;
		}
	}
}
