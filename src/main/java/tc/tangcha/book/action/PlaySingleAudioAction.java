/*
 * Starts playback of one chosen clip. execute() takes the clip from params[0], requires a host and
 * the book widget, and sends PLAY_SINGLE to PlaybackService. Unlike TogglePlaybackAction, it sends
 * the file path rather than getUri(), and it does not check whether audio is already playing.
 */
package tc.tangcha.book.action;

import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.book.service.PlaybackService;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.Audio;
import tc.tangcha.sync.ReaderView;

/**
 * Plays the given Audio from its start offset through PlaybackService. Without an Audio argument
 * nothing is played.
 */
public final class PlaySingleAudioAction extends BaseAction
{
	public PlaySingleAudioAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		int current = AppEnvironment.instance.getCurrentPage();

		if(host == null)
			return;

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		// The book widget must be present, though it is not otherwise used here.
		if(bookWidget == null)
			return;

		Audio item = null;

		if(params.length > 0)
		{
			// params[0] must be an Audio or null; any other type throws ClassCastException. A call
			// with no arguments leaves item null, so nothing is sent.
			item = (Audio) params[0];
		}

		if(item != null)
		{
			// Same PLAY_SINGLE intent as PlayNextAudioAction: URI is the audio file path and
			// SEEK_TO is its start.
			Intent playIntent = new Intent(host, PlaybackService.class);
			playIntent.setAction("tc.tangcha.book.playback.PLAY_SINGLE");
			playIntent.putExtra("tc.tangcha.book.playback.URI", item.file.getPath());
			playIntent.putExtra("tc.tangcha.book.playback.SEEK_TO", item.start);
			host.startService(playIntent);
		}
	}
}
