/*
 * Callback that receives the book entries parsed from a store list response.
 */
package tc.tangcha.sync.callbacks;

import java.util.List;

import tc.tangcha.model.book.BookItem;

public interface BookListListener {

	void onBooksLoaded(List<BookItem> books);

}
