/*
 * Copies one byte range of the URL into the target file on its own thread, asking with a Range
 * header and writing through a RandomAccessFile at the segment offset. Progress goes to the owner
 * after each chunk. The loop ends at end of stream or as soon as the owner's state leaves 0, and
 * only a copy that ends while still downloading marks the segment finished.
 */
package tc.tangcha.library.android.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

final class SegmentDownloader extends SegmentWorker {

	final HttpDownloadTask owner;

	public SegmentDownloader(HttpDownloadTask owner,
			URL url, String path, long offset,
			long end) {
		super(owner, url, path, offset, end);
		this.owner = owner;
		// Started only now: run() reads owner at once.
		start();
	}

	@Override
	public final void run() {
		BufferedInputStream input = null;
		RandomAccessFile output = null;
		try {
			HttpURLConnection httpurlconnection = (HttpURLConnection) url
					.openConnection();
			for (Iterator iterator = owner.headers.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				httpurlconnection.setRequestProperty(
						(String) entry.getKey(), (String) entry.getValue());
			}
			// The range runs from offset to end: resuming at 300000 of 1000000 sends
			// bytes=300000-1000000.
			String range = (new StringBuilder()).append(String.valueOf(offset)).append(
					"-").append(String.valueOf(end)).toString();
			httpurlconnection.setRequestProperty("Range", (new StringBuilder())
					.append("bytes=").append(range).toString());
			(new StringBuilder()).append("bytes=").append(range).toString();
			httpurlconnection.connect();
			// The error sets the owner's state to 4, so the copy loop below ends before reading.
			if (httpurlconnection.getResponseCode() / 100 != 2)
				owner.onError((new StringBuilder()).append("code ").append(
						httpurlconnection.getResponseCode()).toString());
			// 200 instead of 206: the server ignored the Range and sends the whole file, which is
			// then written, and counted, from its start.
			if (httpurlconnection.getResponseCode() == 200 && offset > 0) {
				owner.addDownloaded(-offset);
				offset = 0;
			}
			input = new BufferedInputStream(httpurlconnection.getInputStream());
			// "rw" creates the file if it is missing; seeking to offset writes after the bytes
			// already on disk without rewriting them.
			output = new RandomAccessFile(path, "rw");
			output.seek(offset);
			byte buffer[] = new byte[4096];
			do {
				if (owner.state != 0)
					break;
				int count = input.read(buffer, 0, buffer.length);
				if (count == -1)
					break;
				output.write(buffer, 0, count);
				// offset tracks progress so a restarted segment continues where this one stopped.
				offset += count;
				owner.addDownloaded(count);
			} while (true);
			// A pause, cancel or error leaves finished false, which lets HttpDownloadTask start
			// the segment again.
			if (owner.state == 0)
				finished = true;
		} catch (IOException ioexception) {
			owner.onError(ioexception.toString());
		} finally {
			// Close failures are ignored; the file is closed before the stream.
			if (output != null)
				try {
					output.close();
				} catch (IOException ignored) {
				}
			if (input != null)
				try {
					input.close();
				} catch (IOException ignored) {
				}
		}
		(new StringBuilder()).append("End thread ").append(state).toString();
	}
}
