/*
 * Base of a download: it holds the URL, target path and byte counts, and a state that indexes
 * STATE_NAMES (0 downloading, 1 paused, 2 complete, 3 cancelled, 4 error). Every state change and
 * every added byte count notifies the Observable's observers on the calling thread, which is often
 * a segment thread. pause and cancel only set the state, and running segments stop when they next
 * read it.
 */
package tc.tangcha.library.android.download;

import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.ExecutorService;

public abstract class DownloadTask extends Observable implements Runnable {
	public static final String STATE_NAMES[] = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error" };
	/**
	 * Shared by all tasks; HttpDownloadTask creates it.
	 */
	static ExecutorService executor;
	protected long id;
	protected long downloaded;
	protected int totalSize;
	protected ArrayList segments;
	protected URL url;
	protected String fileName;
	protected String savePath;
	protected int state;
	protected String namePrefix;

	protected DownloadTask(long id, String namePrefix, URL url,
			String savePath) {
		this.id = id;
		this.url = url;
		this.savePath = savePath;
		// Stays -1 until the first response gives a content length.
		totalSize = -1;
		state = 0;
		downloaded = 0L;
		segments = new ArrayList();
		if (namePrefix != null)
			this.namePrefix = namePrefix;
		else
			this.namePrefix = "";
	}

	public final void cancel() {
		setState(3);
	}

	protected final void setState(int state) {
		this.state = state;
		notifyChanged();
	}

	/**
	 * Synchronized because segment threads add bytes concurrently; a negative value takes back
	 * bytes counted earlier.
	 */
	protected final synchronized void addDownloaded(long bytes) {
		downloaded += bytes;
		notifyChanged();
	}

	protected abstract void onError(String message);

	protected final void notifyChanged() {
		setChanged();
		notifyObservers();
	}

	public final String getFileName() {
		if (fileName == null) {
			String path = url.getPath();
			// Prefix plus the last path segment, cached on first call: prefix "b_" and path
			// /files/a.epub give "b_a.epub".
			fileName = namePrefix + path.substring(path.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	public final float getProgress() {
		// Percent: 512 of 2048 bytes gives 25.0; while totalSize is still -1 the result is
		// negative.
		return ((float) downloaded / totalSize) * 100F;
	}

	public final int getState() {
		return state;
	}

	public final void pause() {
		setState(1);
	}

	public final long getId() {
		return id;
	}
}
