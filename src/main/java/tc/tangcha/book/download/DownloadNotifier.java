/*
 * Relays download task reports to the main thread and applies them to the download queue. update
 * reads the state and progress on the reporting thread and posts them. onChanged updates the queue
 * entry, or on completion opens the downloaded file as a book, moves it from the queue into the
 * book cache and asks the service to finish.
 */
package tc.tangcha.book.download;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.book.DownloadStatus;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.util.StoragePaths;

/**
 * Observes a book download. The task reports from its worker threads; each change is handed to
 * the main thread, where the shelf shows the progress and a complete file becomes a shelf book.
 */
public final class DownloadNotifier implements Observer {
	/**
	 * Asked to finish after every change other than downloading, whether the book was added or the
	 * entry stopped.
	 */
	final DownloadService service;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DownloadNotifier(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void update(Observable observable, Object data) {
		// State and progress are read here, on the reporting thread, so the posted run sees this
		// report's values even if the task moves on before it runs.
		final DownloadTask task = (DownloadTask) observable;
		final int state = task.getState();
		final float progress = task.getProgress();
		handler.post(new Runnable() {
			@Override
			public void run() {
				onChanged(task, state, progress);
			}
		});
	}

	/**
	 * States: 0 downloading, 1 paused, 2 complete, 3 cancelled, 4 error. A task whose queue entry
	 * is already gone (a finished book) is left alone.
	 */
	final void onChanged(DownloadTask task, int state, float progress) {
		DownloadManager queue = DownloadManager.getInstance();
		BookItem item = queue.getTask(task.getId());
		if (item == null)
			return;
		if (state == 0) {
			// The float is truncated, so a progress of 99.9 shows as 99.
			item.setProgress((int) progress);
			DownloadManager.applyStatus(item, DownloadStatus.DOWNLOADING);
			return;
		}
		Book book = null;
		// Only a complete task is opened; a paused, cancelled or failed task falls to STOPPED, as
		// does a complete file for which Book.open gives null.
		if (state == 2)
			book = Book.open(CacheFile.fromPath(StoragePaths.getBooksDir() + "/" + task.getFileName()),
					item.id, item.version);
		if (book != null) {
			// The entry goes first: the shelf drops the id it shares with the book on its removal.
			queue.removeTask(item.id);
			BookCache.getInstance().addBook(book);
		} else {
			DownloadManager.applyStatus(item, DownloadStatus.STOPPED);
		}
		service.finishAll();
	}
}
