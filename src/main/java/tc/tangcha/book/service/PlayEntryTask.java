package tc.tangcha.book.service;

import java.io.File;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.util.StoragePaths;

/**
 * Task that copies the file to a temporary directory, and once ready, plays the entry.
 */
final class PlayEntryTask 
        implements Runnable {

	final PlaybackService service;
	final CacheFile entry;

	PlayEntryTask(PlaybackService playbackService, CacheFile file) {
		this.service = playbackService;
		this.entry = file;
	}

	/**
	 * Runs on the executor thread. The cache file name is the source path's hashCode, so replaying
	 * the same path reuses the copy.
	 */
	@Override
	public final void run() {
		// Write to a cached location from the entry, unless it is already there
		CacheFile tempFile = CacheFile.fromPath(
				StoragePaths.getCacheDir() + File.separator + entry.getPath().hashCode());
		if (!tempFile.exists()) {
			entry.copyTo(tempFile);
		}
		// Player setup goes back to the worker thread, in order with intent handling.
		service.handler.post(new PlayAfterFetchTask(this, tempFile));
	}
}
