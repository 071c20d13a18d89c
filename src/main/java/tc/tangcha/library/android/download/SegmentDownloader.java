package tc.tangcha.library.android.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches bytes offset..end of the URL with a Range request and writes them in place into the file
 * at path.
 */
final class SegmentDownloader extends SegmentWorker {

	final HttpDownloadTask owner;

	public SegmentDownloader(HttpDownloadTask httpdownloadtask,
			URL url, String s, long l,
			long l1) {
		super(httpdownloadtask, url, s, l, l1);
		owner = httpdownloadtask;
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
			// E.g. offset 300 and end 1000 give "bytes=300-1000"; HTTP ranges include both ends.
			String s = (new StringBuilder()).append(String.valueOf(offset)).append(
					"-").append(String.valueOf(end)).toString();
			httpurlconnection.setRequestProperty("Range", (new StringBuilder())
					.append("bytes=").append(s).toString());
			String s1 = owner.TAG;
			(new StringBuilder()).append("bytes=").append(s).toString();
			httpurlconnection.connect();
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
			// "rw" creates a missing file and keeps existing bytes, so seeking continues a partial
			// file.
			output = new RandomAccessFile(path, "rw");
			output.seek(offset);
			byte abyte0[] = new byte[4096];
			do {
				// Checked before each read, so pause, cancel or an error stops the copy within one
				// 4096-byte buffer.
				if (owner.state != 0)
					break;
				int i = input.read(abyte0, 0, abyte0.length);
				if (i == -1)
					break;
				output.write(abyte0, 0, i);
				// Offset advances with each write, so a restarted worker resumes where this one
				// stopped.
				offset += i;
				owner.addDownloaded((long) i);
			} while (true);
			// Set only when the stream ended while the task was still downloading.
			if (owner.state == 0)
				finished = true;
		} catch (IOException ioexception) {
			owner.onError(ioexception.toString());
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException ioexception1) {
				}
			if (input != null)
				try {
					input.close();
				} catch (IOException ioexception2) {
				}
		}
		String s2 = owner.TAG;
		(new StringBuilder()).append("End thread ").append(state).toString();
	}
}
