/*
 * Finds the audio clip to offer for the page on screen. It scans the reader's clip index and maps
 * each clip's start position to a page through the pager.
 */
package tc.tangcha.book.store;

import android.util.SparseArray;

import java.util.TreeSet;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioEntry;
import tc.tangcha.sync.ReaderView;

/**
 * Picks the clip that belongs to the page on screen.
 */
public final class PlaybackUtils {
	/**
	 * The first clip whose span starts on the current page, or null. The clips are listed by
	 * paragraph, in text order.
	 */
	public static Audio getFirstAudio(ReaderView reader) {
		// Each value is taken as a TreeSet of AudioEntry. Values are scanned in index order and
		// each set in its own order, so the first clip found wins.
		SparseArray clips = reader.currentBook.audioIndex.spansByPage;
		int page = AppEnvironment.instance.getCurrentPage();
		for (int i = 0; i < clips.size(); i++) {
			for (AudioEntry entry : (TreeSet<AudioEntry>) clips.valueAt(i)) {
				// A clip without a span cannot be placed on a page, so it is skipped.
				if (entry.second.getSpan() != null
						&& PagerManager.getInstance().findPageIndex(entry.second.getSpan().from) == page) {
					return entry.second;
				}
			}
		}
		return null;
	}

	/**
	 * The play control can act while audio plays or when a clip starts on this page.
	 */
	public static boolean isPlaybackAvailable(ReaderView reader) {
		return reader != null && reader.currentBook != null
				&& (reader.isPlaying() || getFirstAudio(reader) != null);
	}
}
