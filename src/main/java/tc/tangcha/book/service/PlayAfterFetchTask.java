package tc.tangcha.book.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import tc.tangcha.library.core.file.CacheFile;

/**
 * Task that performs the actual playback after the file is available.
 */
final class PlayAfterFetchTask implements Runnable {
	final PlayEntryTask fetchTask;
	final CacheFile entry;

	PlayAfterFetchTask(PlayEntryTask task, CacheFile file) {
		this.fetchTask = task;
		this.entry = file;
	}

	@Override
	public final void run() {
		try {
			PlaybackService service = this.fetchTask.service;
			String uri = this.entry.getPath();
			
			// stop abandons focus and clears isPrepared before the player is reset.
			service.stop();

			/**
			 * prepareAsync() method does *not* block your thread.
			 */
			synchronized (service) {
				// reset puts the player in idle, the state setDataSource requires. The lock keeps
				// synchronized service methods from running mid-setup.
				service.player.reset();
				service.player.setDataSource(uri);
				service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				service.player.prepareAsync();
			}
		} catch (IOException e) {
			// Handled as a player error: errorCount grows, and the third failure sends an ERROR broadcast.
			Log.e(PlaybackService.TAG, "Unable to play", e);
			this.fetchTask.service.onError(this.fetchTask.service.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}
}
