package tc.tangcha.model.store;

import java.util.Date;
import java.util.List;
import java.util.Map;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.model.book.Book;

/**
 * Storage backend. A subclass must assign instance before any caller uses getInstance.
 */
public abstract class DataStore
{
    /** 全局唯一实例 */
    protected static DataStore instance;



    /**
     * Returns null until a subclass assigns instance.
     */
    public static DataStore getInstance()
    {
        return instance;
    }



    /**
     * Passes straight to the Note constructor. An id of -1 yields a dirty note that has not been
     * stored.
     */
    public static Note createNote(long id, long bookId, String bookName, String location, Date createdDate, Date updatedDate, Date bookmarkDate, int version, String summary, int page_chapter, int page_page, int page_index, boolean bookmarked, int offset, String excerpt, long start, long end)
    {
        return new Note(id, bookId, bookName, location, createdDate, updatedDate, bookmarkDate, version, summary, page_chapter, page_page, page_index, bookmarked, offset, excerpt, start, end);
    }

    public static Book createBook(long id, long createdTime, String title, String paragrphs, String author, String version, String locale, String updatedTime, String path)
    {
        CacheFile book = CacheFile.fromPath(path);
        // Returns null when CacheFile.fromPath gives no file for the path.
        return (book != null ? new Book(id, createdTime, title, book, paragrphs, author, version, locale, updatedTime) : null);
    }


    public abstract List getAllBooks();

    /**
     * Identifies a book by its path.
     */
    public abstract Book findBook(String path);

    public abstract long insertBook(String title, String paragraphs, String author, String version, String locale, String updatedTime, long createdTime, String path);

    public abstract ContentItem getPosition(long bookId);

    public abstract Book getBook(long id);

    public abstract Book getBookById(long id);

    public abstract List getNotesForBook(long bookId);

    public abstract void updateBook(long id, String title, String paragraphs, String author, String version, String locale, String updatedTime, long createdTime, String path);

    /**
     * Delete a book record
     *
     * @param bookId Book identifier
     */
    public abstract void deleteBook(long bookId);

    public abstract void deleteNote(long noteId);

    public abstract void saveLocation(long bookId, ContentItem contentItem);

    public abstract Map getBookMap();

    /**
     * BookCache.markRecent removes and inserts on the returned list, so it must be mutable.
     */
    public abstract List getRecentIds();

    public abstract void runInBackground(Runnable runnable);

    /**
     * Receives the full ordered list, with the most recent id first.
     */
    public abstract void saveRecent(List ids);

    public abstract void updateNote(Note note);

    /**
     * The returned id becomes the note's noteId.
     */
    public abstract long insertNote(Note note);
}
