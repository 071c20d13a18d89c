/*
 * Downloads one URL into savePath, resuming from a partial file. The constructor queues the task
 * on the shared one-thread executor, so downloads run one after another. run checks the response,
 * takes the total size and starting offset from any existing file, lets SegmentDownloader threads
 * copy the bytes, waits for them, and decides complete or error from the file length.
 */
package tc.tangcha.library.android.download;

import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import tc.tangcha.library.android.tracking.PerformanceTracker;

public final class HttpDownloadTask extends DownloadTask {
	final String TAG = getClass().getSimpleName();
	final Map headers;

	public HttpDownloadTask(long id, String namePrefix, URL url,
			Map headers, String savePath) {
		super(id, namePrefix, url, savePath);
		// Assigned before execute, so run, which may start at once on the executor thread, sees
		// the headers.
		this.headers = headers;
		// A missing or shut-down executor is replaced with a fresh single-thread pool.
		if (executor == null)
			executor = Executors.newFixedThreadPool(1);
		if (executor.isShutdown() || executor.isTerminated())
			executor = Executors.newFixedThreadPool(1);
		executor.execute(this);
	}

	@Override
	protected final void onError(String message) {
		Log.e(TAG, (new StringBuilder()).append("Error: ").append(message).toString());
		setState(4);
	}

	@Override
	public final void run() {
		PerformanceTracker.begin();
		HttpURLConnection httpurlconnection = null;
		try {
			httpurlconnection = (HttpURLConnection) url.openConnection();
			httpurlconnection.setConnectTimeout(10000);
			Iterator entries = headers.entrySet().iterator();
			do {
				if (!entries.hasNext())
					break;
				Map.Entry entry = (Map.Entry) entries.next();
				httpurlconnection.setRequestProperty(
						(String) entry.getKey(), (String) entry.getValue());
			} while (true);
			httpurlconnection.connect();
			// A non-2xx status or a missing content length only records state 4 here; the checks
			// on state below then skip the download.
			if (httpurlconnection.getResponseCode() / 100 != 2)
				onError((new StringBuilder()).append("code: ")
						.append(httpurlconnection.getResponseCode())
						.toString());
			int contentLength = httpurlconnection.getContentLength();
			if (contentLength <= 0)
				onError("content length < 1");
			for (Iterator iterator = httpurlconnection.getHeaderFields()
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry header = (Map.Entry) iterator.next();
				String s = (new StringBuilder())
						.append((String) header.getKey()).append(": ")
						.append((String) ((List) header.getValue()).get(0))
						.toString();
			}

			// The size is taken only from the first response of this task.
			if (totalSize == -1) {
				totalSize = contentLength;
				notifyChanged();
				(new StringBuilder()).append("File size: ").append(
						totalSize).toString();
			}
			long offset = 0L;
			File file = new File((new StringBuilder()).append(savePath)
					.append("/").append(getFileName()).toString());
			// An existing file of the full size counts as complete, a longer one is deleted and
			// fetched from 0, and a shorter one is resumed with its length counted as already
			// downloaded: 300000 bytes on disk of 1000000 resume at offset 300000 with progress at
			// 30.
			if (file.exists()) {

				offset = file.length();
				if (offset == contentLength) {
					setState(2);
					notifyChanged();
				} else if (offset > contentLength) {
					file.delete();
					offset = 0L;
				} else {
					addDownloaded(offset);
				}
			}
			// While still downloading, one SegmentDownloader covers offset to totalSize and starts
			// itself; segments already in the list are restarted unless finished.
			if (state == 0) {
				if (segments.size() == 0) {
					SegmentDownloader segmentdownloader = new SegmentDownloader(
							this,
							url,
							(new StringBuilder())
									.append(savePath)
									.append("/")
									.append(getFileName())
									.toString(), offset, totalSize);
					segments.add(segmentdownloader);
				} else {
					for (Iterator iterator = segments.iterator(); iterator
							.hasNext();) {
						SegmentWorker segmentworker = (SegmentWorker) iterator.next();
						if (!segmentworker.isFinished())
							segmentworker.start();
					}

				}
				// Blocks this thread until every segment ends or stalls, see
				// SegmentWorker.awaitCompletion.
				for (Iterator iterator = segments.iterator(); iterator.hasNext(); ((SegmentWorker) iterator
						.next()).awaitCompletion())
					;
				// A pause, cancel or error during the copy leaves the state non-zero and skips the
				// final check.
				if (state == 0) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException interruptedexception) {
					}
					// A file short of the size (a stream that ended early) is an error.
					setState(file.length() == totalSize ? 2 : 4);
				}
			}
		} catch (Exception exception) {
			// Any exception, from opening the connection to writing the file, ends in state 4; the
			// connection is closed either way.
			onError(exception.toString());
		} finally {

			if (httpurlconnection != null)
				httpurlconnection.disconnect();
		}
		PerformanceTracker.end();
	}
}
