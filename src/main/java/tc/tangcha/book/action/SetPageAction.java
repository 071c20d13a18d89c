/*
 * Shows the page at the given index in the book widget, scrolling smoothly only when the account
 * allows animation. It then has the reader repaint the table of contents for that index and
 * invalidates the overlay. A null index, host or widget does nothing.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class SetPageAction extends BaseAction
{
	public SetPageAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		Integer pageIndex = (Integer) params[0];

		if(pageIndex == null || host == null)
		{
			return;
		}

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		if(bookWidget == null)
		{
			return;
		}

		boolean smoothScroll = SyncManager.getAccount().allowAnimation.get();
		bookWidget.setCurrentItem(pageIndex, smoothScroll);
		reader.runAction("repaintToc", pageIndex);
		reader.overlay.invalidateOverlay();
	}
}
