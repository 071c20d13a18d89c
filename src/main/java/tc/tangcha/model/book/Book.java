package tc.tangcha.model.book;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.android.base.BaseApplication;
import tc.tangcha.library.base.io.FileStorage;
import tc.tangcha.library.base.util.StringUtil;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.image.ImageProxy;
import tc.tangcha.library.parser.BookParser;
import tc.tangcha.library.parser.ParserRegistry;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.util.StoragePaths;

/**
 * A book file together with its stored metadata.
 */
public final class Book {

    /**
     * Marks that no information could be obtained.
     */
    private static final WeakReference emptyRef = new WeakReference(null);

    /**
     * Id in the repository, or -1 if the book is not stored yet.
     */
    long bookId;

    /**
     * created time.
     */
    final long createdTime;

    /**
     * File that contains the text.
     */
    public final CacheFile file;

    /**
     * Display text.
     */
    String title;

    /**
     * author.
     */
    String author;

    /**
     * locale in iso, such as en-uk
     */
    String locale;

    /**
     * source key.
     */
    final String sourceKey;

    /**
     * list of tag names.
     */
    private List tags;

    /**
     * list of categories of book.
     */
    private List categories;

    private String subtitle = null;

    /**
     * Set once the book is saved; cleared when a stored field changes.
     */
    private boolean saved;

    /**
     * Cached result of getInfo().
     */
    private WeakReference cachedInfo;

    /**
     * Cached result of getExtraInfo().
     */
    private WeakReference cachedExtra;

    /**
     * Language, used when no locale is set.
     */
    private String language;

    /**
     * MD5 of the title and the first tag, cached.
     */
    private String hashKey = null;

    /**
     * Salt for deriveKey().
     */
    private String salt = null;

    /**
     * Construct from database fetch.
     *
     * @param tags       tags delimited by "|"
     * @param categories categories delimited by "|"
     */
    public Book(final long id, final long createdTime, final String source, final CacheFile file, final String displayTitle, final String author, final String locale, final String tags, final String categories) {
        this.bookId = id;
        this.createdTime = createdTime;
        this.file = file;
        this.title = displayTitle;
        this.author = author;
        this.locale = locale;
        this.sourceKey = source;

        // "|" is a regex alternation, so it is escaped. "a||b" gives three tags, one empty; ""
        // gives one empty tag; trailing empty parts are dropped.
        if (tags != null) {
            for (final String tag : tags.split("\\|")) {
                this.addTag(tag);
            }
        }

        if (categories != null) {
            for (final String category : categories.split("\\|")) {
                this.addCategory(category);
            }
        }

        // A book loaded from storage counts as saved, so scheduleSave does nothing until a stored
        // field changes.
        this.saved = true;
    }

    /**
     * Construct a book that is not stored yet.
     */
    private Book(final CacheFile file, final long createdTime, final String source) {
        this.bookId = -1;
        this.file = file;
        this.createdTime = createdTime;
        this.sourceKey = source;
    }

    public static final Book getById(final long id) {
        return tc.tangcha.model.store.DataStore.getInstance().getBook(id);
    }

    /**
     * Opens the book in the given file, reusing a stored entry if there is one,
     * and schedules it to be saved.
     *
     * @return the book, or null if the file can't be opened or parsed
     */
    public final static Book open(final CacheFile file, final long createdTime, final String sourceKey) {
        if (file == null) {
            return null;
        }

        final FileStorage sourceFile = file.getStorage();
        if (sourceFile != null && !sourceFile.isAvailable()) {
            return null;
        }

        // The first lookup is by createdTime. A match whose file differs is deleted with its
        // cache, covers and records.
        Book book = tc.tangcha.model.store.DataStore.getInstance().getBookById(createdTime);
        if (book != null) {
            // A stored book with a different file is stale.
            if (!file.equals(book.file)) {
                book.delete();
                book = null;
            }
        }

        if (book == null) {
            // Falling back to the path finds a stored book even when its createdTime differs.
            book = tc.tangcha.model.store.DataStore.getInstance().findBook(file.getPath());
        }

        if (book != null) {
            book.saved = true;
        }


        if (book == null) {
            book = new Book(file, createdTime, sourceKey);
        }

        // Metadata is reset and saved cleared, so the book is saved again below even when it was
        // reused.
        book.author = null;
        book.language = null;
        book.title = null;
        book.tags = null;
        book.categories = null;
        book.saved = false;
        book.salt = null;

        String demoDir;
        boolean canParse = false;

        final BookParser parser = ParserRegistry.getInstance().findParser(book.file);

        if (parser != null && parser.readMetadata(book)) {

            // The title was cleared above, so it comes from the file name: "Tale.v2.epub" becomes
            // "Tale.v2". With idx > 0, a name like ".txt" stays whole.
            if (book.title == null || book.title.length() == 0) {
                String title = book.file.getName();
                final int idx = title.lastIndexOf('.');
                if (idx > 0) {
                    title = title.substring(0, idx);
                }

                book.setTitle(title);
            }

            // Books under the Demos folder of the books dir get " (demo)" and the "demo" category.
            demoDir = StoragePaths.getBooksDir() + File.separator + "Demos" + File.separator;
            if (book.file.getPath().startsWith(demoDir)) {
                book.setTitle(book.title + " (demo)");
                book.addCategory("demo");
            }

            canParse = true;
        }

        if (canParse) {
            book.scheduleSave();
        }
        else {
            // A stored book found above is not saved; any stale entry has already been deleted.
            book = null;
        }

        return book;
    }

    /**
     * Get the book from repository using book ID.
     *
     * @return Book object, or null
     */
    public static final Book getByStoreId(final long id) {
        return tc.tangcha.model.store.DataStore.getInstance().getBookById(id);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(final String author) {
        if (!StringUtil.areEqual(this.author, author)) {
            this.author = author;
            this.saved = false;
        }
    }

    public final void setTitle(final String title) {
        // Only a real change clears saved, so setting the same title schedules no save.
        if (!StringUtil.areEqual(this.title, title)) {
            this.title = title;
            this.saved = false;
        }
    }

    /**
     * Record the position in the designated book
     */
    public final void saveProgress(final int position) {
        // Only books that have a stored id (not -1) get progress recorded.
        if (this.bookId != -1) {
            final ContentItem pagePosition = PagerManager.getInstance().getPositionAt(position);
            if (pagePosition != null) {
                tc.tangcha.model.store.DataStore.getInstance().saveLocation(this.bookId, pagePosition);
            }
        }
    }

    /**
     * Add tag to this book.
     */
    public final void addTag(final String tag) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }

        this.tags.add(tag);
    }

    /**
     * store this book in the background.
     *
     * @return true if a save has been scheduled.
     */
    public final boolean scheduleSave() {
        // Nothing to do if the book is saved already.
        if (this.saved) {
            // saved stays true from scheduling on, so repeated calls before the task runs queue
            // just one save.
            return false;
        }

        final tc.tangcha.model.store.DataStore db = tc.tangcha.model.store.DataStore.getInstance();
        db.runInBackground(new BookSaveTask(this, db));
        this.saved = true;
        return true;
    }

    /**
     * @return the tags delimited by "|", or null if there are none.
     */
    public final String getTagsString() {
        if (this.tags == null) {
            return null;
        }

        // Inverse of the constructor's split; a tag containing "|" won't survive the round trip.
        // An empty list gives "", not null.
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (final String tag : (List<String>) this.tags) {
            if (!first)
                sb.append("|");
            sb.append(tag);
            first = false;
        }

        return sb.toString();
    }

    public final void addCategory(final String category) {
        if (this.categories == null) {
            this.categories = new ArrayList();
        }

        this.categories.add(category);
    }

    /**
     * @return the categories delimited by "|", or null if there are none.
     */
    public final String getCategoriesString() {
        if (this.categories == null) {
            return null;
        }

        // Same format as getTagsString; an empty list gives "" rather than null.
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (final String category : (List<String>) this.categories) {
            if (!first)
                sb.append("|");
            sb.append(category);
            first = false;
        }

        return sb.toString();
    }

    public final void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Set locale string.
     */
    public final void setLocale(final String locale) {
        if (!StringUtil.areEqual(this.locale, locale)) {
            this.locale = locale;
            this.saved = false;
        }
    }

    /**
     * Return read-only list of tag strings.
     * <p/>
     * Use getTagsString() for insert into database.
     */
    public final List getTags() {
        // Never returns null; callers get an empty list when no tag was added.
        return this.tags != null ? Collections.unmodifiableList(this.tags) : Collections.emptyList();
    }

    /**
     * Set the language for the use in this book.
     */
    public final void setLanguage(final String lang) {
        // Unlike setLocale, this leaves saved unchanged; the language is not stored.
        if (!StringUtil.areEqual(this.language, lang)) {
            this.language = lang;
        }
    }

    /**
     * Remove the book, its files and its stored data completely and permanently.
     */
    public final void delete() {
        // Delete the cached files of the book.
        final File[] cachedFiles = new File(StoragePaths.getHiddenCacheDir(this.getHashKey())).listFiles();
        // listFiles gives null when the directory is missing. Only files directly inside are
        // deleted.
        if (cachedFiles != null) {
            for (final File cachedFile : cachedFiles) {
                cachedFile.delete();
            }
        }

        // delete the book file.
        new File(this.file.getPath()).delete();

        // Delete the cover images.
        new File(BitmapUtil.getCoverPath(this.createdTime, this.sourceKey, 1)).delete();
        // Both cover variants, index 1 and 0, are removed.
        new File(BitmapUtil.getCoverPath(this.createdTime, this.sourceKey, 0)).delete();

        // now Remove from DB.
        final tc.tangcha.model.store.DataStore store = tc.tangcha.model.store.DataStore.getInstance();
        // Stored data is removed only when the store is available; the files above are deleted
        // either way.
        if (store != null) {
            store.deleteNote(this.bookId);
            store.deleteBook(this.bookId);

            for (final tc.tangcha.model.store.Note note : (List<tc.tangcha.model.store.Note>) tc.tangcha.model.store.Note.getNotesForBook(this.bookId)) {
                store.updateNote(note);
            }

            final BaseApplication app = BaseApplication.instance;
            // Clears the application's current book whichever book is being deleted.
            if (app != null) {
                app.currentBook = null;
            }
        }
    }

    /**
     * Sets the salt used by deriveKey().
     */
    public final void setSalt(final String salt) {
        this.salt = salt;
    }

    /**
     * Key made from the title and the first tag.
     *
     * @return upper-case hex MD5 of the title and the first tag, or the file name if that fails.
     */
    public final String getHashKey() {
        // Once set, the key stays even if title or tags change, so the cache directory stays the
        // same for this object.
        if (this.hashKey != null) {
            return this.hashKey;
        }

        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // With tags null, the NullPointerException is caught and the file name becomes the
            // key.
            digest.update((this.title + (this.tags.size() > 0 ? this.tags.get(0) : "")).getBytes("UTF-8"));

            final Formatter formatter = new Formatter();
            for (final byte b : digest.digest()) {
                // 16 digest bytes give 32 upper-case hex characters.
                formatter.format("%02X", b & 0xFF);
            }

            // set the key. If fail, hashKey remain null.
            this.hashKey = formatter.toString();
        }
        catch (final IOException e) {
        }
        catch (final NoSuchAlgorithmException e) {
        }
        catch (final NullPointerException e) {
        }

        if (this.hashKey == null) {
            this.hashKey = this.file.getName();
        }

        return this.hashKey;
    }

    @Override
    public final int hashCode() {
        return file.hashCode();
    }

    /**
     * Derive a key from the salt: the first 8 characters of its lower-case hex MD5,
     * padded with zeros.
     *
     * @return a 32-byte key, or null if MD5 is not available
     */
    public final byte[] deriveKey() {
        // With no salt set, a fixed default is stored in salt and used from then on.
        if (this.salt == null) {
            this.salt = "SALT_PLACEHOLDER";
        }

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            final Formatter formatter = new Formatter();
            for (final byte b : messageDigest.digest(this.salt.getBytes())) {
                formatter.format("%02x", b & 0xFF);
            }
            // 16 digest bytes give 32 lower-case hex characters; only the first 8 are kept, as one
            // byte each.
            final byte[] encodedBytes = formatter.toString().substring(0, 8).getBytes();

            // pad the remaining bytes with zero.
            final byte[] key = new byte[32];
            // Bytes 0-7 hold those hex characters; bytes 8-31 are zero.
            for (int i = 0; i < 32; ++i) {
                if (i < encodedBytes.length) {
                    key[i] = encodedBytes[i];
                }
                else {
                    key[i] = 0;
                }
            }
            return key;
        }
        catch (final NoSuchAlgorithmException e) {
        }

        return null;
    }

    /**
     * @return the Filesystem path where the book is located.
     */
    public final String getPath() {
        return this.file.getPath();
    }

    /**
     * @return id
     */
    public final long getId() {
        return this.bookId;
    }

    /**
     * Loads the book information through its parser, cached weakly.
     *
     * @return parsed meta data, or null.
     */
    public final synchronized ImageProxy getInfo() {
        // emptyRef records a failed load, so it is never retried for this object.
        if (this.cachedInfo == Book.emptyRef) {
            // in the past, no information was retrieved.
            return null;
        }

        if (this.cachedInfo != null) {
            // The weak reference may have been cleared by garbage collection; the info is then
            // loaded again.
            final ImageProxy info = (ImageProxy) this.cachedInfo.get();
            if (info != null) {
                return info;
            }
        }

        final ImageProxy info;

        final BookParser parser = ParserRegistry.getInstance().findParser(this.file);

        if (parser != null) {
            info = parser.loadInnerCover(this.file);
        }
        else {
            info = null;
        }

        // A null result is cached as emptyRef, not as a new weak reference to null.
        this.cachedInfo = info != null ? new WeakReference(info) : Book.emptyRef;
        return info;
    }

    /**
     * @return the locale, or the language if no locale is set.
     */
    public final String getLocale() {
        // Falls back through getLanguage, so the result is never null.
        return this.locale == null ? this.getLanguage() : this.locale;
    }

    /**
     * @return the language, or "zh-Hans" if none is set
     */
    public final String getLanguage() {
        return this.language == null ? "zh-Hans" : this.language;
    }

    /**
     * @return the created time of this book.
     */
    public final long getCreatedTime() {
        return this.createdTime;
    }

    /**
     * @return the stored position of this book.
     */
    public final ContentItem getStoredPosition() {
        return tc.tangcha.model.store.DataStore.getInstance().getPosition(this.bookId);
    }

    /**
     * Loads the book metadata through its parser, cached weakly.
     */
    public final synchronized ImageProxy getExtraInfo() {
        // Same caching as getInfo: a failed metadata load is never retried.
        if (this.cachedExtra == Book.emptyRef) {
            return null;
        }

        if (this.cachedExtra != null) {
            final ImageProxy extra = (ImageProxy) this.cachedExtra.get();
            if (extra != null) {
                return extra;
            }
        }

        final ImageProxy extra;
        final BookParser parser = ParserRegistry.getInstance().findParser(this.file);

        if (parser != null) {
            extra = parser.loadCover(this.file);
        }
        else {
            extra = null;
        }

        this.cachedExtra = extra != null ? new WeakReference(extra) : Book.emptyRef;
        return extra;
    }

    /**
     * @return the source key, or "" if there is none.
     */
    public final String getSourceKey() {
        return this.sourceKey != null ? this.sourceKey : "";
    }

    /**
     * Books are equal when their files are equal.
     */
    @Override
    public final boolean equals(final Object o) {
        // Equality depends only on the file, not on id or title.
        return this == o || (o instanceof Book && this.file.equals(((Book) o).file));
    }
}
