/*
 * Finds the audio that follows the one at a given file path. It asks the playback service to play
 * that audio from its start value, or stops the service when no next audio is found. The search
 * takes the final span of the path's set and scans spansByPage for 20 keys, starting at the index
 * of the paragraph where that span ends. It picks the first entry whose span orders after that
 * final span.
 */
package tc.tangcha.book.action;

import android.content.Intent;

import java.util.Set;
import java.util.TreeSet;

import tc.tangcha.book.service.PlaybackService;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioEntry;
import tc.tangcha.model.book.AudioIndex;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.sync.ReaderView;

public final class PlayNextAudioAction extends BaseAction
{
	public PlayNextAudioAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		if(host == null || reader == null || reader.currentBook == null)
			return;

		String currentUri = (String) params[0];
		AudioIndex index = reader.currentBook.audioIndex;
		Audio next = null;

		if(currentUri != null)
		{
			// The set is walked to its end, so last is its final element in iteration order; a
			// missing or empty set leaves last null.
			Set<AudioSpan> spans = (Set<AudioSpan>) index.spansByPath.get(currentUri);
			AudioSpan last = null;

			if(spans != null)
				for(AudioSpan s : spans)
					last = s;

			if(last != null)
			{
				// look for the next audio within the following 20 pages
				BREAK_FOR:
				for(int p = last.to.getParagraphIndex(), end = p + 20; p < end; p++)
				{
					// Keys run from the last span's end paragraph index through 19 beyond it, e.g.
					// 40 to 59; a key with no set is skipped.
					TreeSet<AudioEntry> set = (TreeSet<AudioEntry>) index.spansByPage.get(p);

					if(set != null)
					{
						for(AudioEntry entry : set)
						{
							// Entries without a span are skipped. The first span that compares
							// after last wins, and the labelled break leaves both loops.
							if(entry.second.getSpan() != null && entry.second.getSpan().compareTo(last) > 0)
							{
								next = entry.second;
								break BREAK_FOR;
							}
						}
					}
				}
			}
		}

		// A null or unknown path, or no later span within the 20 pages, stops the service instead.
		if(next != null)
		{
			Intent playIntent = new Intent(host, PlaybackService.class);
			playIntent.setAction("tc.tangcha.book.playback.PLAY_SINGLE");
			playIntent.putExtra("tc.tangcha.book.playback.URI", next.file.getPath());
			// The next audio's start value is passed as the seek position for playback.
			playIntent.putExtra("tc.tangcha.book.playback.SEEK_TO", next.start);
			host.startService(playIntent);
		}
		else
		{
			Intent playIntent = new Intent(host, PlaybackService.class);
			host.stopService(playIntent);
		}
	}
}
