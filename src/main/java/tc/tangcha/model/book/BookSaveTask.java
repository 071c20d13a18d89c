package tc.tangcha.model.book;

import tc.tangcha.model.store.DataStore;

/**
 * Stores a book, updating its record if it has an id and inserting it otherwise.
 */
final class BookSaveTask implements Runnable {

    /**
     * target book object
     */
    final Book book;

    /**
     * shared repository
     */
    final DataStore store;

    BookSaveTask(final Book book, final DataStore store) {
        this.book = book;
        this.store = store;
    }

    /**
     * Runs in the background; fields are read when it runs, not when it was scheduled.
     */
    public final void run() {
        if (this.book.bookId >= 0) {
            this.store.updateBook(this.book.bookId, this.book.title, this.book.author, this.book.locale, this.book.getTagsString(), this.book.getCategoriesString(), this.book.file.getPath(), this.book.createdTime, this.book.sourceKey);
        }
        else {
            // The returned id marks the book as stored, so later saves update rather than insert.
            this.book.bookId = this.store.insertBook(this.book.title, this.book.author, this.book.locale, this.book.getTagsString(), this.book.getCategoriesString(), this.book.file.getPath(), this.book.createdTime, this.book.sourceKey);
        }
    }
}
