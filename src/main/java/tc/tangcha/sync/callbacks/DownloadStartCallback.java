/*
 * Starts a book download from a server reply: it takes the first entry of the download array,
 * copies its header object into a map, and asks the download service's downloader to create a task
 * saved under the books directory. The observer is attached to the new task; onFailure runs when
 * no task is created, when parsing fails or when the request fails.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.sync.api.ApiResponseHandler;
import tc.tangcha.util.StoragePaths;

final class DownloadStartCallback extends ApiResponseHandler {
	final DownloadService downloadService;
	final BookItem book;
	final Observer observer;
	final Runnable onFailure;

	DownloadStartCallback(Context context, Runnable onFailure, DownloadService service, BookItem book, Observer observer) {
		super(context, null);
		this.onFailure = onFailure;
		downloadService = service;
		this.book = book;
		this.observer = observer;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		try {
			JSONArray downloads = p1.getJSONArray("download");
			// Only the first download entry is used; an empty array throws and ends in the failure
			// path.
			JSONObject download = downloads.getJSONObject(0);
			String url = download.getString("url");
			JSONObject headers = download.getJSONObject("header");
			Iterator<String> iter = headers.keys();
			Map<String, String> headersMap = new HashMap<String, String>();
			for (; iter.hasNext(); ) {
				String key = iter.next();
				String value = headers.getString(key);
				headersMap.put(key, value);
			}

			DownloadTask task;
			task = downloadService.getDownloader().createTask(book.id, book.version, url, headersMap,
					StoragePaths.getBooksDir());
			// A null task from createTask counts as a failure, so the observer is never attached.
			if (task == null) {
				onFailure.run();
			} else {
				task.addObserver(observer);
			}
		} catch (Exception e) {
			MessageHelper.showError(downloadService.getString(R.string.error));
			onFailure.run();
		}
	}

	@Override
	public final void onFailure(Throwable e, String s) {
		super.onFailure(e, s);
		onFailure.run();
	}
}
