package tc.tangcha.book.fragment;

import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.book.DownloadStatus;

/**
 * Passed to SyncManager.downloadItemWith. When run, it replaces the PENDING status set in
 * startDownload with STOPPED.
 */
final class StopStatusRunnable implements Runnable {

	final BookshelfFragment fragment;
	final BookItem book;
	
	StopStatusRunnable(BookshelfFragment fragment, BookItem book) {
		this.fragment = fragment;
		this.book = book;
	}
	
	@Override
	public final void run() {
		DownloadManager.applyStatus(book,
				DownloadStatus.STOPPED);
	}
	
}
