/*
 * Clears the local book cache once the request finishes, whatever its outcome, deleting every book
 * except the one with created time 1.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tc.tangcha.model.book.Book;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.api.ApiResponseHandler;

final class ClearBooksOnFinish extends ApiResponseHandler {
	ClearBooksOnFinish(Context context) {
		super(context, null);
	}

	@Override
	public final void onFinish() {
		// The loop walks a copy of the cache values, so removeBook calls do not alter what it
		// iterates.
		List<Book> books = new ArrayList<Book>(BookCache.getInstance().getBooks().values());
		for (Book book : books) {
			// the entry with value 1 is never removed
			if (book.getCreatedTime() == 1) {
				continue;
			}
			BookCache.getInstance().removeBook(book.getCreatedTime());
			book.delete();
		}
	}
}
