/*
 * Toggles the sliding drawer when its handle is clicked. A locked drawer ignores the click. While
 * pages are still loading, a paging note is shown instead. Otherwise an expanded drawer is closed
 * and a collapsed one is opened.
 */
package tc.tangcha.book.widget;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.PagerManager;

final class DrawerClickListener implements View.OnClickListener {
	private DrawerClickListener(MultiDirectionSlidingDrawer drawer) {
		this.drawer = drawer;
	}

	DrawerClickListener(MultiDirectionSlidingDrawer multiDirectionSlidingDrawer, byte b) {
		this(multiDirectionSlidingDrawer);
	}

	final MultiDirectionSlidingDrawer drawer;
	@Override
	public final void onClick(View v) {
		if (drawer.locked) {
			return;
		}

		if(PagerManager.loading){
			MessageHelper.showSuccess(drawer.getContext().getString(R.string.paging_note));
			return;
		}

		if (drawer.expanded) {
			drawer.close();
		} else {
			drawer.open();
		}
	}
}
