/*
 * Keeps the current audio and the shown pages in step with playback progress. With changeCur true,
 * it finds the file's span that contains the seek position and makes that span's audio current. It
 * turns the page when that span sits on the page just after the last one. With changeCur false, it
 * clears the current audio. Either way it redraws the span's page and the previous call's page,
 * and keeps the page index in lastIndex between calls.
 */
package tc.tangcha.book.action;

import java.util.Set;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioIndex;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.sync.ReaderView;

public final class ProgressPageAction extends BaseAction
{
	/**
	 * Page index handled by the previous call; -1 until a page has been found.
	 */
	private int lastIndex = -1;

	public ProgressPageAction(final ActivityHost host, final ReaderView reader)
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

		// params are the audio file path, an Integer seek position and a Boolean changeCur flag,
		// all unboxed below.
		String file = (String) params[0];
		Integer seek = (Integer) params[1];
		Boolean changeCur = (Boolean) params[2];
		int cur = AppEnvironment.instance.getCurrentPage();
		AudioSpan span = null;
		int pageIndex = -1;

		if(changeCur)
		{
			Audio audio = reader.currentBook.currentAudio;

			// A seek still within the current audio's start..end range, ends included, changes
			// nothing.
			if(audio != null && seek <= audio.end && seek >= audio.start)
			{
				return;
			}

			BookReader book = reader.currentBook;
			Set<AudioSpan> spans = (Set<AudioSpan>) book.audioIndex.spansByPath.get(file);

			if(spans == null)
			{
				span = null;
			}
			else
			{
				AudioSpan[] spanArray = new AudioSpan[spans.size()];
				spans.toArray(spanArray);
				// The set is copied to an array so AudioIndex.findSpan can search indices 0 to
				// size-1; finding no span ends the call.
				span = AudioIndex.findSpan(seek, 0, spans.size() - 1, spanArray);
			}

			if(span == null)
			{
				return;
			}

			pageIndex = PagerManager.getInstance().findPageIndex(span.from);
			reader.currentBook.setCurrentAudio(span.audio);
		}
		else
		{
			Audio audio = reader.currentBook.currentAudio;

			if(audio == null)
			{
				return;
			}

			span = audio.getSpan();

			if(span == null)
			{
				return;
			}

			pageIndex = PagerManager.getInstance().findPageIndex(span.from);
			reader.currentBook.setCurrentAudio(null);
		}

		if(pageIndex >= 0)
		{
			bookWidget.refreshPage(pageIndex);

			// The previous call's page is redrawn as well when it differs from the new one.
			if(lastIndex != pageIndex)
				bookWidget.refreshPage(lastIndex);

			// The page turns only when the new page is exactly one past lastIndex, audio is being
			// made current and the shown page differs; e.g. last 7, new 8, shown 7 runs nextPage.
			if(pageIndex - lastIndex == 1 && changeCur && cur != pageIndex)
				reader.runAction("nextPage");

			lastIndex = pageIndex;
		}
	}
}
