/*
 * Callback that receives the local books matched from a list of store ids.
 */
package tc.tangcha.sync.callbacks;

import java.util.List;

import tc.tangcha.model.book.Book;

public interface BookSelectionListener {

	void onBooksSelected(List<Book> books);

}
