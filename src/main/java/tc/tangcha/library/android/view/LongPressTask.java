/*
 * Delayed page turn posted by PagerView while a selection drag rests near an edge: it runs the
 * stored direction as a reader action, then continues the drag at the saved point on the
 * neighbouring page.
 */
package tc.tangcha.library.android.view;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;

final class LongPressTask implements Runnable {
	
	final PagerView pagerView;
	
	private final String direction;
	private final int x;
	private final int y;
	
	public LongPressTask(PagerView pagerView, String direction, int x, int y) {
		this.pagerView = pagerView;
		this.direction = direction;
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void run() {
		ReaderView readerView = (ReaderView) AppHolder.instance;
		BookPageProvider layout = (BookPageProvider) readerView.pageText;
		if (layout != null) {
			readerView.runAction(direction);
			// Only "nextPage" goes forward; any other direction counts as one page back.
			int offset = direction.equals("nextPage") ? 1 : -1;
			// continue the drag on the neighbouring page
			layout.dragSelection(x, y, pagerView.pageIndex + offset);
			pagerView.longPressTask = null;
		}
	}

}
