/*
 * Keeps books, per-book reading positions, notes and the ranked recent list in four tables of a
 * version-1 database. Reads go through readBook and readNote, which take columns by index in
 * BOOK_COLUMNS and NOTE_COLUMNS order. Writes bind through bindBook and bindNote at indexes 1 to 8
 * and 1 to 16 in the same order, with the id after them. The column strings, the CREATE
 * statements, the INSERT/UPDATE texts and these helpers must therefore change together. Every call
 * except runInBackground works on the calling thread.
 */
package tc.tangcha.model.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tc.tangcha.library.android.click.CursorBinder;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.model.book.Book;

/**
 * The store on the device: an SQLite database with the books, their reading positions, the notes
 * and the recently opened books. Creating it makes it the DataStore instance.
 */
public final class SQLiteDataStore extends DataStore
{
		/**
		 * Order matters: readBook reads index 0 as _id, 1 as created_time and so on up to 8 as
		 * path.
		 */
		private static final String BOOK_COLUMNS = "_id, created_time, source_key, title, author, locale, tags, categories, path";
		/**
		 * Order matters: readNote reads these positions, and bindNote writes them one index lower,
		 * because _id is bound last.
		 */
		private static final String NOTE_COLUMNS = "_id, book_id, book_name, location, created, updated, bookmark_date, version, summary, paragraph, element, char_index, bookmarked, mark_type, excerpt, chapter, chapter_offset";

		private final SQLiteOpenHelper helper;

		/** Saves run one after another, off the calling thread. */
		private final ExecutorService executor = Executors.newSingleThreadExecutor();

		public SQLiteDataStore(Context context)
		{
				// Version 1 with an empty onUpgrade: any schema change needs a new version and
				// upgrade steps, or existing installs keep the old tables.
				helper = new SQLiteOpenHelper(context, "books.db", null, 1)
				{
						@Override
						public void onCreate(SQLiteDatabase db)
						{
								db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_time INTEGER, source_key TEXT, title TEXT, author TEXT, locale TEXT, tags TEXT, categories TEXT, path TEXT)");
								db.execSQL("CREATE TABLE positions (book_id INTEGER PRIMARY KEY, paragraph INTEGER, element INTEGER, char_index INTEGER)");
								// bookmarked is the server's deleted flag: lists show the notes where it is 0.
								db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, book_name TEXT, location TEXT, created INTEGER, updated INTEGER, bookmark_date INTEGER, version INTEGER, summary TEXT, paragraph INTEGER, element INTEGER, char_index INTEGER, bookmarked INTEGER, mark_type INTEGER, excerpt TEXT, chapter INTEGER, chapter_offset INTEGER)");
								db.execSQL("CREATE TABLE recent (book_id INTEGER PRIMARY KEY, rank INTEGER)");
						}

						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
						{
								// There is only the first version.
						}
				};
				instance = this;
		}

		private static Book readBook(Cursor c)
		{
				return createBook(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8));
		}

		private static Note readNote(Cursor c)
		{
				// Index 12 (bookmarked) becomes a boolean, with any non-zero value counting as
				// true; indexes 4 to 6 are read as dates through CursorBinder.
				return createNote(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3), CursorBinder.getDate(c, 4), CursorBinder.getDate(c, 5), CursorBinder.getDate(c, 6), c.getInt(7), c.getString(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12) != 0, c.getInt(13), c.getString(14), c.getLong(15), c.getLong(16));
		}

		private Book queryBook(String where, String arg)
		{
				// Only the value is bound; where is put into the SQL text, and the callers here
				// pass only fixed column names. If several rows match, only the first is read.
				Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + BOOK_COLUMNS + " FROM books WHERE " + where + " = ?", new String[]{arg});
				try
				{
						return c.moveToFirst() ? readBook(c) : null;
				}
				finally
				{
						c.close();
				}
		}

		/**
		 * Never returns null: no rows gives an empty list. The cursor is closed even if readNote
		 * throws.
		 */
		private List<Note> queryNotes(String sql, String[] args)
		{
				List<Note> notes = new ArrayList<Note>();
				Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
				try
				{
						while (c.moveToNext())
								notes.add(readNote(c));
				}
				finally
				{
						c.close();
				}
				return notes;
		}

		/**
		 * Binds the book columns after the id, in BOOK_COLUMNS order, from index 1.
		 */
		private static void bindBook(SQLiteStatement s, String title, String author, String locale, String tags, String categories, String path, long createdTime, String sourceKey)
		{
				s.bindLong(1, createdTime);
				CursorBinder.bindString(s, 2, sourceKey);
				CursorBinder.bindString(s, 3, title);
				CursorBinder.bindString(s, 4, author);
				CursorBinder.bindString(s, 5, locale);
				CursorBinder.bindString(s, 6, tags);
				CursorBinder.bindString(s, 7, categories);
				CursorBinder.bindString(s, 8, path);
		}

		/**
		 * Binds the note columns after the id, in NOTE_COLUMNS order, from index 1.
		 */
		private static void bindNote(SQLiteStatement s, Note note)
		{
				s.bindLong(1, note.getBookId());
				CursorBinder.bindString(s, 2, note.getBookName());
				// getExcerpt goes into the location column and getChapterTitle (index 14) into the
				// excerpt column; readNote reads them back from the same positions.
				CursorBinder.bindString(s, 3, note.getExcerpt());
				CursorBinder.bindDate(s, 4, note.getDate(0));
				CursorBinder.bindDate(s, 5, note.getDate(1));
				CursorBinder.bindDate(s, 6, note.getDate(2));
				s.bindLong(7, note.getVersion());
				CursorBinder.bindString(s, 8, note.modelId);
				s.bindLong(9, note.getParagraphIndex());
				s.bindLong(10, note.getElementIndex());
				s.bindLong(11, note.getCharIndex());
				// A deleted note is stored with bookmarked 1.
				s.bindLong(12, note.isDeleted() ? 1 : 0);
				s.bindLong(13, note.getMarkType());
				CursorBinder.bindString(s, 14, note.getChapterTitle());
				s.bindLong(15, note.getChapter());
				s.bindLong(16, note.getChapterOffset());
		}

		/**
		 * All notes of all books, in the order they were stored.
		 */
		@Override
		public List getAllNotes()
		{
				return queryNotes("SELECT " + NOTE_COLUMNS + " FROM notes ORDER BY _id", null);
		}

		@Override
		public Book findBook(String path)
		{
				// A null path returns null without querying.
				return path == null ? null : queryBook("path", path);
		}

		@Override
		public long insertBook(String title, String author, String locale, String tags, String categories, String path, long createdTime, String sourceKey)
		{
				SQLiteStatement s = helper.getWritableDatabase().compileStatement("INSERT INTO books (created_time, source_key, title, author, locale, tags, categories, path) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
				try
				{
						bindBook(s, title, author, locale, tags, categories, path, createdTime, sourceKey);
						// executeInsert returns the new row id, or -1 if the insert fails.
						return s.executeInsert();
				}
				finally
				{
						s.close();
				}
		}

		@Override
		public ContentItem getPosition(long bookId)
		{
				Cursor c = helper.getReadableDatabase().rawQuery("SELECT paragraph, element, char_index FROM positions WHERE book_id = ?", new String[]{Long.toString(bookId)});
				try
				{
						// null when the book has never had a position saved.
						return c.moveToFirst() ? new PagePosition(c.getInt(0), c.getInt(1), c.getInt(2)) : null;
				}
				finally
				{
						c.close();
				}
		}

		/**
		 * @param id the row id
		 */
		@Override
		public Book getBook(long id)
		{
				return queryBook("_id", Long.toString(id));
		}

		/**
		 * @param id the store id, which is the book's created time
		 */
		@Override
		public Book getBookById(long id)
		{
				return queryBook("created_time", Long.toString(id));
		}

		/**
		 * The book's notes in text order.
		 */
		@Override
		public List getNotesForBook(long bookId)
		{
				// No filter on bookmarked, so notes flagged deleted are returned too.
				return queryNotes("SELECT " + NOTE_COLUMNS + " FROM notes WHERE book_id = ? ORDER BY paragraph, element, char_index", new String[]{Long.toString(bookId)});
		}

		@Override
		public void updateBook(long id, String title, String author, String locale, String tags, String categories, String path, long createdTime, String sourceKey)
		{
				SQLiteStatement s = helper.getWritableDatabase().compileStatement("UPDATE books SET created_time = ?, source_key = ?, title = ?, author = ?, locale = ?, tags = ?, categories = ?, path = ? WHERE _id = ?");
				try
				{
						bindBook(s, title, author, locale, tags, categories, path, createdTime, sourceKey);
						// The id comes after bindBook's eight columns. An id with no row changes
						// nothing and raises no error.
						s.bindLong(9, id);
						s.executeUpdateDelete();
				}
				finally
				{
						s.close();
				}
		}

		/**
		 * Removes the book's row, its position and its place among the recent books.
		 */
		@Override
		public void deleteBook(long bookId)
		{
				SQLiteDatabase db = helper.getWritableDatabase();
				String[] args = {Long.toString(bookId)};
				// The three deletes commit together or not at all. Notes are not touched here;
				// deleteNote removes them.
				db.beginTransaction();
				try
				{
						db.delete("books", "_id = ?", args);
						db.delete("positions", "book_id = ?", args);
						db.delete("recent", "book_id = ?", args);
						db.setTransactionSuccessful();
				}
				finally
				{
						db.endTransaction();
				}
		}

		/**
		 * Book.delete passes the book's id: every note of that book goes.
		 */
		@Override
		public void deleteNote(long bookId)
		{
				helper.getWritableDatabase().delete("notes", "book_id = ?", new String[]{Long.toString(bookId)});
		}

		@Override
		public void saveLocation(long bookId, ContentItem contentItem)
		{
				// book_id is the primary key, so each save replaces the book's earlier row, and a
				// book has at most one position.
				SQLiteStatement s = helper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO positions (book_id, paragraph, element, char_index) VALUES (?, ?, ?, ?)");
				try
				{
						s.bindLong(1, bookId);
						// contentItem must not be null.
						s.bindLong(2, contentItem.getParagraphIndex());
						s.bindLong(3, contentItem.getElementIndex());
						s.bindLong(4, contentItem.getCharIndex());
						s.executeInsert();
				}
				finally
				{
						s.close();
				}
		}

		/**
		 * Every stored book whose file path is known, by created time.
		 */
		@Override
		public Map getBookMap()
		{
				Map<Long, Book> books = new HashMap<Long, Book>();
				Cursor c = helper.getReadableDatabase().rawQuery("SELECT " + BOOK_COLUMNS + " FROM books", null);
				try
				{
						while (c.moveToNext())
						{
								Book book = readBook(c);
								// Keyed by created time: if two rows share one, the later row read
								// replaces the earlier in the map.
								if (book != null)
										books.put(book.getCreatedTime(), book);
						}
				}
				finally
				{
						c.close();
				}
				return books;
		}

		@Override
		public List getRecentIds()
		{
				List<Long> ids = new ArrayList<Long>();
				// rank is the index the id had in the list last given to saveRecent, so this
				// returns that list's order.
				Cursor c = helper.getReadableDatabase().rawQuery("SELECT book_id FROM recent ORDER BY rank", null);
				try
				{
						while (c.moveToNext())
								ids.add(c.getLong(0));
				}
				finally
				{
						c.close();
				}
				return ids;
		}

		@Override
		public void runInBackground(Runnable runnable)
		{
				executor.execute(runnable);
		}

		@Override
		public void saveRecent(List ids)
		{
				SQLiteDatabase db = helper.getWritableDatabase();
				db.beginTransaction();
				try
				{
						// The old list is cleared and the new one written in one transaction, so
						// readers see either all of the old list or all of the new one.
						db.delete("recent", null, null);
						SQLiteStatement s = db.compileStatement("INSERT OR REPLACE INTO recent (book_id, rank) VALUES (?, ?)");
						for (int i = 0; i < ids.size(); i++)
						{
								// Entries must be Long. A book id that appears twice keeps only
								// its later rank, because book_id is the key and the insert
								// replaces.
								s.bindLong(1, ((Long) ids.get(i)).longValue());
								s.bindLong(2, i);
								s.executeInsert();
						}
						s.close();
						db.setTransactionSuccessful();
				}
				finally
				{
						db.endTransaction();
				}
		}

		@Override
		public void updateNote(Note note)
		{
				SQLiteStatement s = helper.getWritableDatabase().compileStatement("UPDATE notes SET book_id = ?, book_name = ?, location = ?, created = ?, updated = ?, bookmark_date = ?, version = ?, summary = ?, paragraph = ?, element = ?, char_index = ?, bookmarked = ?, mark_type = ?, excerpt = ?, chapter = ?, chapter_offset = ? WHERE _id = ?");
				try
				{
						bindNote(s, note);
						// The id is bound after bindNote's sixteen columns.
						s.bindLong(17, note.getNoteId());
						s.executeUpdateDelete();
				}
				finally
				{
						s.close();
				}
		}

		/**
		 * A note that has an id replaces its row; a new one (id -1) gets the next id.
		 */
		@Override
		public long insertNote(Note note)
		{
				SQLiteStatement s = helper.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO notes (book_id, book_name, location, created, updated, bookmark_date, version, summary, paragraph, element, char_index, bookmarked, mark_type, excerpt, chapter, chapter_offset, _id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				try
				{
						bindNote(s, note);
						if (note.getNoteId() != -1)
								s.bindLong(17, note.getNoteId());
						else
								s.bindNull(17);
						return s.executeInsert();
				}
				finally
				{
						s.close();
				}
		}
}
