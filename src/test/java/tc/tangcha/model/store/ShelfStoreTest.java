/*
 * Checks DataStore and BookCache under Robolectric: books keyed by store id with one row each, one
 * position per book, the cache's add and remove events, and the capped recent list. setUp clears
 * BookCache's static instance so that getInstance builds a cache on this test's store. insert
 * fills in the fields the tests don't vary, with the path /books/<title>.epub and version 1.
 */
package tc.tangcha.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.IndexedValue;

/** The rules of the store and the book cache that the shelf rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShelfStoreTest {

	private DataStore store;
	private BookCache cache;

	@Before
	public void setUp() throws Exception {
		store = DataStore.getInstance();
		// The cache keeps the store it met first; each test's application has a new one.
		ReflectionHelpers.setStaticField(BookCache.class, "instance", null);
		cache = BookCache.getInstance();
	}

	private long insert(String title, long storeId) {
		return store.insertBook(title, "Author", "en", "", "", "/books/" + title + ".epub", storeId, "1");
	}

	@Test
	public void shelfIsKeyedByStoreIdWithOneRowPerBook() {
		long id = insert("First", 7);
		// Updating keeps the row id but replaces the title and the version, so the map still holds
		// two books rather than three.
		store.updateBook(id, "First, revised", "Author", "en", "", "", "/books/First.epub", 7, "2");
		insert("Second", 8);

		Map books = store.getBookMap();
		assertEquals(2, books.size());
		Book first = (Book) books.get(7L);
		assertEquals(id, first.getId());
		assertEquals("First, revised", first.getTitle());
		assertEquals("2", first.getSourceKey());
		assertEquals(id, store.findBook("/books/First.epub").getId());
		assertEquals(7, store.getBookById(7).getCreatedTime());
	}

	@Test
	public void positionIsKeptPerBookAndGoesWithIt() {
		long id = insert("Kept", 3);
		store.saveLocation(id, new PagePosition(4, 5, 6));
		// The second save replaces the first, so only (10, 2, 1) is read back.
		store.saveLocation(id, new PagePosition(10, 2, 1));

		ContentItem position = store.getPosition(id);
		assertEquals(10, position.getParagraphIndex());
		assertEquals(2, position.getElementIndex());
		assertEquals(1, position.getCharIndex());

		// Deleting the book also removes its position and empties the map.
		store.deleteBook(id);
		assertNull(store.getBook(id));
		assertNull(store.getPosition(id));
		assertTrue(store.getBookMap().isEmpty());
	}

	@Test
	public void cacheAddsABookOnceAndTellsItsObservers() {
		insert("Shelf", 11);
		// reload reads the inserted row into the cache, so getBook(11) finds it.
		cache.reload();
		Book book = cache.getBook(11);
		final List<IndexedValue> events = new ArrayList<IndexedValue>();
		cache.addObserver((o, arg) -> events.add((IndexedValue) arg));

		// The book is already cached, so adding it again sends no event.
		cache.addBook(book);
		assertEquals(0, events.size());
		cache.removeBook(11);
		cache.addBook(book);
		// Only two events come from one removal and two adds, so the second add of the same book
		// is ignored.
		cache.addBook(book);

		assertEquals(2, events.size());
		assertEquals(1, events.get(0).index);
		assertEquals(0, events.get(1).index);
		assertSame(book, cache.getBook(11));
	}

	@Test
	public void recentBooksAreNewestFirstAndAtMostTwelve() {
		List<Book> books = new ArrayList<Book>();
		for (int i = 0; i < 13; i++) {
			insert("Book" + i, 100 + i);
		}
		cache.reload();
		for (int i = 0; i < 13; i++) {
			books.add(cache.getBook(100 + i));
			cache.markRecent(books.get(i));
		}
		// Marking book 5 again moves it to the front without a duplicate. With 13 marked and a cap
		// of 12, book 0, the oldest, drops out, so position 11 holds book 1.
		cache.markRecent(books.get(5));

		List ids = store.getRecentIds();
		assertEquals(12, ids.size());
		assertEquals(books.get(5).getId(), ((Long) ids.get(0)).longValue());
		assertEquals(books.get(12).getId(), ((Long) ids.get(1)).longValue());
		assertEquals(books.get(1).getId(), ((Long) ids.get(11)).longValue());
		assertEquals(books.get(5).getId(), cache.getRecentBook().getId());
	}
}
