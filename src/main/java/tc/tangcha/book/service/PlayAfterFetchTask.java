package tc.tangcha.book.service;

import android.media.AudioManager;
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
			// The failure is only logged: no ERROR broadcast and no change to errorCount.
			Log.e(PlaybackService.TAG, "Unable to play", e);
		}
	}
}
