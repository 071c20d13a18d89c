package tc.tangcha.library.android.download;

import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.ExecutorService;

/**
 * Observers are notified on every state change and on every chunk added to the downloaded count.
 */
public abstract class DownloadTask extends Observable implements Runnable {
	/**
	 * The index is the state code: 0 Downloading, 1 Paused, 2 Complete, 3 Cancelled, 4 Error.
	 */
	public static final String STATE_NAMES[] = { "Downloading", "Paused",
			"Complete", "Cancelled", "Error" };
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

	protected DownloadTask(long l, String s, URL url,
			String s1) {
		id = l;
		this.url = url;
		savePath = s1;
		// -1 means the size is not yet known; HttpDownloadTask fills it from the first response.
		totalSize = -1;
		state = 0;
		downloaded = 0L;
		segments = new ArrayList();
		if (s != null)
			namePrefix = s;
		else
			namePrefix = "";
	}

	public final void cancel() {
		setState(3);
	}

	protected final void setState(int i) {
		state = i;
		notifyChanged();
	}

	protected final synchronized void addDownloaded(long l) {
		downloaded += l;
		notifyChanged();
	}

	protected abstract void onError(String s);

	protected final void notifyChanged() {
		setChanged();
		notifyObservers();
	}

	public final String getFileName() {
		if (fileName == null) {
			String s = url.getPath();
			// The name is the prefix plus the last URL path segment, e.g. prefix "a_" and path
			// /x/b.zip give "a_b.zip". It is computed once and then cached.
			fileName = namePrefix + s.substring(s.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	/**
	 * Percent complete, e.g. 512 of 2048 bytes gives 25.0.
	 */
	public final float getProgress() {
		return ((float) downloaded / (float) totalSize) * 100F;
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
