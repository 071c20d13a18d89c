/*
 * Shared state of a download segment: its URL, file path, byte range and finished flag, plus the
 * thread that runs it.
 */
package tc.tangcha.library.android.download;

import java.net.URL;

public abstract class SegmentWorker implements Runnable {

	final DownloadTask task;
	protected boolean finished;
	protected Thread worker;
	protected URL url;
	protected String path;
	protected long offset;
	protected long end;
	protected int state;

	public SegmentWorker(DownloadTask task, URL url,
			String path, long offset, long end) {
		this.task = task;
		state = 1;
		this.url = url;
		this.path = path;
		this.offset = offset;
		this.end = end;
		finished = false;
	}

	/**
	 * Makes a new Thread on each call, since a Thread cannot be started twice; this lets an
	 * unfinished segment be run again.
	 */
	public final void start() {
		worker = new Thread(this);
		worker.start();
	}

	public final boolean isFinished() {
		return finished;
	}

	/**
	 * start must have been called first. Waits in 10-second joins: downloaded at 100000 and then
	 * at 140000 ten seconds later is a gain of 40000, below 51200, so the task is put in error and
	 * the wait ends. The count is the whole task's, not this segment's.
	 */
	public final void awaitCompletion() throws InterruptedException {
		long before = task.downloaded;
		do {
			worker.join(10000L);
			if (!worker.isAlive())
				break;
			// less than 50 KiB received during the last 10 seconds
			if (Math.abs(task.downloaded - before) < 50 << 10) {
				task.onError("time out");
				break;
			}
			before = task.downloaded;
		} while (true);
	}

}
