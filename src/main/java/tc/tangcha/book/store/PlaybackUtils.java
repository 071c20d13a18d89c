package tc.tangcha.book.store;

import java.util.List;

import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.Audio;
import tc.tangcha.sync.ReaderView;

/**
 * Picks the clip that belongs to the page on screen.
 */
public final class PlaybackUtils {
	/**
	 * The first clip that starts on the current page, or null.
	 */
	public static Audio getFirstAudio(ReaderView reader) {
		List audios = reader.currentBook.getAudios(AppEnvironment.instance.getCurrentPage());
		return audios == null || audios.isEmpty() ? null : (Audio) audios.get(0);
	}

	/**
	 * The play control can act while audio plays or when a clip starts on this page.
	 */
	public static boolean isPlaybackAvailable(ReaderView reader) {
		return reader != null && reader.currentBook != null
				&& (reader.isPlaying() || getFirstAudio(reader) != null);
	}
}
