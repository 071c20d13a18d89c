/*
 * Keeps a process-wide, observable map of books loaded from DataStore and notifies observers when
 * books are added or removed. getInstance builds the single instance from DataStore.getInstance()
 * and fills it through reload, so the store instance must already exist. addBook sends
 * IndexedValue with index 0 and removeBook sends it with index 1, each carrying the book. The
 * recent-book list lives in the store: markRecent rewrites it and getRecentBook reads its head.
 */
package tc.tangcha.model.store;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.IndexedValue;

public final class BookCache extends ObservableModel
{
    /** 单实例对象句柄 */
    private static BookCache instance;

    /** 全局数据存储实例 */
    private final DataStore store;



    /** 键：书籍创建时间；值：书籍信息 */
    private final Map books;

    private final List recentIds;

    /** 数据加载标志 */
    private volatile boolean loaded;



    private BookCache(DataStore store)
    {
        // Wrapped so that single get, put and clear calls are atomic; getBooks hands out this same
        // map.
        this.books = Collections.synchronizedMap(new HashMap());
        this.recentIds = Collections.singletonList(null);
        this.loaded = false;
        this.store = store;
    }

    public static BookCache getInstance()
    {
        if(BookCache.instance == null)
        {
            BookCache.instance = new BookCache(DataStore.getInstance());
            BookCache.instance.reload();
        }
        return BookCache.instance;
    }

    public final Book getBook(long id)
    {
        return (Book) this.books.get(id);
    }

    /**
     * Moves the book's id to the front of the store's recent list and keeps at most 12 entries.
     * The boxed Long makes remove call remove(Object), which drops an earlier copy of the id. For
     * example, 12 ids without this one become 13 after the insert, and remove(12) drops the
     * oldest.
     */
    public final void markRecent(Book book)
    {
        List list = this.store.getRecentIds();
        Long id = book.getId();
        list.remove(id);
        list.add(0, id);
        if(list.size() > 12)
        {
            list.remove(12);
        }
        this.store.saveRecent(list);
    }

    /**
     * Replaces the whole map with the store's book map.
     */
    public final void reload()
    {
        this.books.clear();
        this.books.putAll(this.store.getBookMap());
    }

    /**
     * Observers are told only when a book was actually removed under this key.
     */
    public final synchronized void removeBook(long id)
    {
        Book book = (Book) this.books.remove(id);
        if(book != null)
        {
            this.setChanged();
            this.notifyObservers(new IndexedValue(1, book));
        }
    }

    public final synchronized void addBook(Book book)
    {
        // A book whose creation time is already a key is ignored, and no notification is sent.
        if(!this.books.containsKey(book.getCreatedTime()))
        {
            this.books.put(book.getCreatedTime(), book);
            this.setChanged();
            this.notifyObservers(new IndexedValue(0, book));
        }
    }

    public final Map getBooks()
    {
        return this.books;
    }

    public final Book getRecentBook()
    {
        // Returns the book for the first recent id, or null when the list is empty.
        List recentIds = this.store.getRecentIds();
        return recentIds.size() > 0 ? Book.getById(((Long) recentIds.get(0)).longValue()) : null;
    }

}
