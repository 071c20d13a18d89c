/*
 * Abstract persistence layer for books, notes, reading positions and the recent-book list, reached
 * through one static instance that a subclass assigns. The static factories build model objects
 * from stored values. createBook first resolves the path to a CacheFile, and createNote hands
 * every field to the Note constructor. Other model classes such as BookCache and Note call the
 * abstract methods.
 */
package tc.tangcha.model.store;

import java.util.Date;
import java.util.List;
import java.util.Map;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.model.book.Book;

public abstract class DataStore
{
    /** 全局唯一实例 */
    protected static DataStore instance;



    /**
     * Returns null until a subclass has assigned instance, and BookCache.getInstance needs it set.
     */
    public static DataStore getInstance()
    {
        return instance;
    }



    /**
     * The Note constructor marks the note dirty exactly when id is -1.
     */
    public static Note createNote(long id, long bookId, String bookName, String excerpt, Date createdDate, Date updatedDate, Date bookmarkDate, int version, String modelId, int paragraphIndex, int elementIndex, int charIndex, boolean deleted, int markType, String chapterTitle, long chapter, long chapterOffset)
    {
        return new Note(id, bookId, bookName, excerpt, createdDate, updatedDate, bookmarkDate, version, modelId, paragraphIndex, elementIndex, charIndex, deleted, markType, chapterTitle, chapter, chapterOffset);
    }

    public static Book createBook(long id, long createdTime, String sourceKey, String title, String author, String locale, String tags, String categories, String path)
    {
        CacheFile file = CacheFile.fromPath(path);
        // Returns null when CacheFile.fromPath gives no file for the path.
        return (file != null ? new Book(id, createdTime, sourceKey, file, title, author, locale, tags, categories) : null);
    }


    public abstract List getAllNotes();

    /**
     * Identifies a book by its path.
     */
    public abstract Book findBook(String path);

    public abstract long insertBook(String title, String author, String locale, String tags, String categories, String path, long createdTime, String sourceKey);

    public abstract ContentItem getPosition(long bookId);

    public abstract Book getBook(long id);

    public abstract Book getBookById(long id);

    public abstract List getNotesForBook(long bookId);

    public abstract void updateBook(long id, String title, String author, String locale, String tags, String categories, String path, long createdTime, String sourceKey);

    /**
     * Delete a book record
     *
     * @param bookId Book identifier
     */
    public abstract void deleteBook(long bookId);

    public abstract void deleteNote(long noteId);

    public abstract void saveLocation(long bookId, ContentItem contentItem);

    /**
     * BookCache.reload copies every entry of the returned map into its own map.
     */
    public abstract Map getBookMap();

    /**
     * BookCache.markRecent removes from and inserts into the returned list in place and then hands
     * it to saveRecent, so the list has to accept changes.
     */
    public abstract List getRecentIds();

    public abstract void runInBackground(Runnable runnable);

    public abstract void saveRecent(List ids);

    /**
     * Note.save calls this only for notes whose id is not -1.
     */
    public abstract void updateNote(Note note);

    /**
     * Note.saveIfDirty takes the returned value as the note's new id.
     */
    public abstract long insertNote(Note note);
}
