/*
 * Moves the reader to the page where the current audio clip starts. execute() needs a host, audio
 * in the book, the book widget and a current audio span. It maps span.from to a page index through
 * PagerManager, then scrolls there and repaints the TOC and the overlay.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.sync.ReaderView;

public final class GoToCurrentAudioAction extends BaseAction
{
	public GoToCurrentAudioAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		// Returns without change when there is no host or the book has no audio.
		if(host == null || !reader.hasAudio())
		{
			return;
		}

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		// The widget is the pager that gets scrolled, so the action stops when it is not in the
		// layout.
		if(bookWidget == null)
		{
			return;
		}

		Audio audio = reader.currentBook.currentAudio;

		if(audio != null)
		{
			AudioSpan span = audio.getSpan();

			if(span != null)
			{
				// The page that holds the start of the current audio span is scrolled to smoothly.
				// The TOC and overlay are then redrawn for that page.
				int page = PagerManager.getInstance().findPageIndex(span.from);
				bookWidget.setCurrentItem(page, true);
				reader.runAction("repaintToc", page);
				reader.overlay.invalidateOverlay();
			}
		}
	}
}
