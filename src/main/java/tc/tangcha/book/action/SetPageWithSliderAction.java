/*
 * Moves the book widget to the page that holds a ContentItem position and sets the navigation
 * slider to that page. It then repaints the table of contents for the position and invalidates the
 * overlay. It does nothing when the position, host, widget or slider is missing. Scrolling is
 * smooth only when the account allows animation.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.NavSlider;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class SetPageWithSliderAction extends BaseAction
{
	public SetPageWithSliderAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		ContentItem position = (ContentItem) params[0];

		if(position == null || host == null)
		{
			return;
		}

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		if(bookWidget == null)
		{
			return;
		}

		NavSlider navSlider = (NavSlider) host.findViewById(R.id.nav_slider);

		if(navSlider == null)
		{
			return;
		}

		int pageIndex = PagerManager.getInstance().findPageIndex(position);
		boolean smoothScroll = SyncManager.getAccount().allowAnimation.get();
		bookWidget.setCurrentItem(pageIndex, smoothScroll);
		// The slider maximum is the last page index; e.g. 250 pages give a range of 0 to 249.
		navSlider.setProgressAndMax(pageIndex, PagerManager.getInstance().getPageCount() - 1);
		reader.runAction("repaintToc", position);
		reader.overlay.invalidateOverlay();
	}
}
