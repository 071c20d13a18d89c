/*
 * Clears the book's current audio and redraws the page where that audio's span begins. It returns
 * without doing anything when the host, reader, book or book widget is missing, or when there is
 * no current audio or span.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.sync.ReaderView;

public final class ClearAudioAction extends BaseAction
{
	public ClearAudioAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		if(host == null || reader == null || reader.currentBook == null)
			return;

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		if(bookWidget == null)
			return;

		Audio audio = reader.currentBook.currentAudio;

		if(audio != null)
		{
			AudioSpan span = audio.getSpan();

			if(span != null)
			{
				// The page is looked up before the audio is cleared. A negative index means no
				// page holds the span's start, and then nothing is redrawn.
				int pageIndex = PagerManager.getInstance().findPageIndex(span.from);
				reader.currentBook.setCurrentAudio(null);

				if(pageIndex >= 0)
				{
					bookWidget.refreshPage(pageIndex);
				}
			}
		}
	}
}
