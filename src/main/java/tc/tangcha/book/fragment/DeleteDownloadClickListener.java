/*
 * Positive button of the delete dialog for an in-progress download. It cancels the downloader
 * task, removes it and deletes its file in the books directory. It then removes the item from the
 * model's DownloadManager and refreshes the grid.
 */
package tc.tangcha.book.fragment;

import android.content.DialogInterface;

import java.io.File;

import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.util.StoragePaths;

final class DeleteDownloadClickListener implements DialogInterface.OnClickListener {

	final BookshelfFragment fragment;
	final BookItem book;
	
	DeleteDownloadClickListener(BookshelfFragment fragment, BookItem book) {
		this.fragment = fragment;
		this.book = book;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		DownloadService service = fragment.getDownloadService();
		// Without a bound service only the model entry is removed, and any file on disk is left as
		// it is.
		if (service != null) {
			DownloadTask task = service.getDownloader().getTask(book.id);
			if (task != null) {
				task.cancel();
				service.getDownloader().remove(book.id);
				// The path is the books directory plus the task's file name. If no file exists,
				// File.delete just returns false.
				File file = new File(StoragePaths.getBooksDir() + "/" + task.getFileName());
				file.delete();
			}
		}
		DownloadManager.getInstance().removeTask(book.id);
		fragment.adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	
}
