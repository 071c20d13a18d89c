/*
 * Represents a note or bookmark anchored at a text position, together with its book, chapter,
 * excerpt, dates, version and deleted and dirty flags. Notes come either from stored values
 * (createNote, getOrCreate) or from the reader's current cursor. A new note carries id -1 and
 * stays dirty until saveIfDirty inserts it. A static list caches DataStore.getAllNotes; findAt and
 * getOrCreate search it, and it is reloaded after every save or insert. The cursor-based
 * constructor and findAt read the current ReaderView through AppHolder.instance and page positions
 * through PagerManager.
 */
package tc.tangcha.model.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.layout.TextCursor;
import tc.tangcha.library.text.layout.TextElement;
import tc.tangcha.library.text.layout.TextWord;
import tc.tangcha.model.book.Book;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class Note extends PagePosition
{
    /** 标题 */
    private String title;

    /** 所属图书的唯一标识 */
    private final long bookId;

    /** 所属图书的标题 */
    private final String bookName;

    /**
     * For notes made from the reader, buildExcerpt fills this from the text at the cursor.
     */
    private String excerpt;

    /** 所属文本模型的标识 */
    public final String modelId;

    /** 所在章节的标题 */
    private final String chapterTitle;

    /** 标记类型 */
    private final long markType;

    /** 所在章节的序号 */
    private final long chapter;

    /** 在章节内的段落偏移 */
    private final long chapterOffset;

    /** 创建时间 */
    private final Date createdDate;

    /** 最后一次修改时间 */
    private Date updatedDate;

    /** 最后一次添加书签的时间 */
    private Date bookmarkDate;

    /** 创建、修改、书签三者中最晚的时间 */
    private Date lastDate;

    /** 笔记标识 */
    private long noteId;

    /** 版本号，每次修改自增1 */
    private int version;

    /** 删除标识 */
    private boolean deleted;

    /** 脏数据标识 */
    private boolean dirty;

    /**
     * lastDate becomes the later of the bookmark date and the update date, or the creation date
     * when the update date is null. For example, created at 10:00 with no update and a bookmark at
     * 11:00 gives lastDate 11:00. createdDate must be non-null when updatedDate is null and a
     * bookmark date is given, because compareTo runs on lastDate.
     */
    public Note(long id, long bookId, String bookName, String excerpt,
                 Date createdDate, Date updatedDate, Date bookmarkDate, int version,
                 String modelId, int paragraphIndex, int elementIndex, int charIndex,
                 boolean deleted, int markType, String chapterTitle, long chapter, long chapterOffset)
    {
        super(paragraphIndex, elementIndex, charIndex);
        this.noteId = id;
        this.bookId = bookId;
        this.bookName = bookName;
        this.excerpt = excerpt;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.lastDate = this.updatedDate == null ? this.createdDate : this.updatedDate;
        if(bookmarkDate != null)
        {
            this.bookmarkDate = bookmarkDate;
            if(this.lastDate.compareTo(bookmarkDate) < 0)
            {
                this.lastDate = bookmarkDate;
            }
        }
        this.version = version;
        this.modelId = modelId;
        // Id -1 means the note is not yet stored, so saveIfDirty will insert it.
        this.dirty = this.noteId == -1L;
        this.deleted = deleted;
        this.markType = markType;
        this.chapterTitle = chapterTitle;
        this.chapter = chapter;
        this.chapterOffset = chapterOffset;
    }

    public Note(Book book, String modelId, TextCursor cursor)
    {
        // The cursor serves as the page position and as the start of the excerpt.
        this(book, modelId, cursor, buildExcerpt(cursor));
    }

    /**
     * When a note already lies on this page, its id is reused and its version is raised by one.
     * Otherwise the id is -1 and version keeps the int default 0. The note is always dirty. The
     * chapter title becomes an empty string when pageText gives none, and the chapter and offset
     * come from ChapterOffset.fromPosition over the current book's text cache.
     */
    private Note(Book book, String modelId, ContentItem page, String excerpt)
    {
        super(page);

        // 判断当前页面是否已经拥有了笔记
        Note note = Note.findAt(PagerManager.getInstance().findPageIndex(page));
        if(note != null)
        {
            this.noteId = note.noteId;
            this.version = note.version + 1;
        }
        else
        {
            this.noteId = -1;
        }

        this.bookId = book.getId();
        this.bookName = book.getTitle();
        this.excerpt = excerpt;
        this.createdDate = new Date();
        this.modelId = modelId;
        this.dirty = true;
        this.deleted = false;
        this.markType = 0L;

        // AppHolder.instance must be a ReaderView here, or the cast throws.
        ReaderView view = (ReaderView) AppHolder.instance;
        String chapterTitle = view.pageText.getChapterTitle(PagerManager.getInstance().findPageIndex(page), false);
        this.chapterTitle = chapterTitle == null ? "" : chapterTitle;

        ChapterOffset position = ChapterOffset.fromPosition(view.currentBook.textCache, page);
        this.chapter = position.chapter;
        this.chapterOffset = position.offset;
    }

    /**
     * Builds an excerpt from the text at the given cursor.
     *
     * @param cursor The cursor to build the excerpt from.
     * @return The excerpt.
     */
    private static String buildExcerpt(TextCursor cursor)
    {
        // Works on a copy so that the caller's cursor does not move.
        TextCursor copy = new TextCursor(cursor);
        StringBuilder result = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        StringBuilder sentence = new StringBuilder();

        int paras = 0;
        int newlineOwed = 0;
        int sentenceEnd = 0;
        int words = 0;
        TextElement e;

        // 最多取 50 个词或 3 句
        scan:
        while(words < 50 && paras < 3)
        {
            // paras counts finished sentences as well as flushed paragraphs, so three short
            // sentences in one paragraph end the scan. The scan also stops at the end of the text,
            // and at a section start once result holds text.
            while(copy.isEndOfParagraph())
            {
                if(!copy.nextParagraph())
                {
                    break scan;
                }
                if(result.length() > 0 && copy.paragraph.isSectionStart())
                {
                    break scan;
                }
                if(sentence.length() > 0)
                {
                    paragraph.append(sentence);
                    sentence.delete(0, sentence.length());
                }
                // Flushes the finished paragraph into result, separated by newlines. A nonzero
                // newlineOwed marks that a separator is owed.
                if(paragraph.length() > 0)
                {
                    if(newlineOwed != 0)
                    {
                        result.append("\n");
                    }
                    result.append(paragraph);
                    paragraph.delete(0, paragraph.length());
                    paras++;
                    sentenceEnd = words;
                }
                if(result.length() > 0)
                {
                    newlineOwed = 1;
                    continue;
                }
            }

            // Only words and spaces add text. Any other element is skipped, but the cursor still
            // advances.
            e = copy.paragraph.getElement(copy.elementIndex);

            if(e instanceof TextWord)
            {
                TextWord word = (TextWord) e;
                sentence.append(word.data, word.offset, word.length);
                words++;
                // The word's last character decides the flush. Sentence-ending punctuation moves
                // everything pending into result and records sentenceEnd, while clause punctuation
                // only moves the sentence into the paragraph buffer.
                char last = word.data[word.offset + word.length - 1];

                if(last == '!' || last == '.' || last == '?')
                {
                    paras++;
                    if(newlineOwed != 0)
                    {
                        result.append("\n");
                        newlineOwed = 0;
                    }
                    paragraph.append(sentence);
                    sentence.delete(0, sentence.length());
                    result.append(paragraph);
                    paragraph.delete(0, paragraph.length());
                    sentenceEnd = words;
                }
                else if(last == ',' || last == ';' || last == ':' || last == ')')
                {
                    paragraph.append(sentence);
                    sentence.delete(0, sentence.length());
                }
            }
            else if(e == TextElement.SPACE && result.length() + paragraph.length() + sentence.length() > 0)
            {
                sentence.append(' ');
            }
            // The cursor advances one element at a time, and charIndex is reset so that it points
            // at the start of each element.
            copy.elementIndex++;
            copy.charIndex = 0;
        }

        // Pending text is kept only when fewer than 4 words reached result in finished units. For
        // "Hi. Go" with no further paragraph, sentenceEnd is 1, so " Go" is appended and the
        // excerpt is "Hi. Go". For "One two three four. Five", sentenceEnd is 4 and "Five" is left
        // out.
        if(sentenceEnd < 4)
        {
            if(paragraph.length() == 0)
            {
                paragraph.append(sentence);
            }
            if(newlineOwed != 0)
            {
                result.append("\n");
            }
            result.append(paragraph);
        }

        return result.toString();
    }

    /**
     * Reads the store directly and includes deleted notes.
     */
    public static List getNotesForBook(long bookId)
    {
        return DataStore.getInstance().getNotesForBook(bookId);
    }

    /**
     * Searches the cached notes of the current book in list order and returns the first one with
     * page start <= note < next page start. On the last page, where there is no next position, any
     * note at or after the start matches. Returns null when the page index has no start position
     * or nothing matches.
     */
    public static Note findAt(int pageIndex)
    {
        Note result = null;
        List notes = getAllNotes();
        ReaderView view = (ReaderView) AppHolder.instance;
        Iterator iterator = notes.iterator();
        Note note;

        while(iterator.hasNext())
        {
            note = (Note) iterator.next();
            if(note.bookId != view.currentBook.book.getId())
            {
                continue;
            }
            ContentItem start = PagerManager.getInstance().getPositionAt(pageIndex);
            ContentItem end = PagerManager.getInstance().getPositionAt(pageIndex + 1);
            if(start == null)
            {
                return result;
            }
            if(end == null)
            {
                if(start.compareTo(note) <= 0)
                {
                    result = note;
                    break;
                }
            }
            else if(start.compareTo(note) <= 0 && end.compareTo(note) > 0)
            {
                result = note;
                break;
            }
        }
        return result;
    }

    /**
     * Looks for a cached note with the same book, chapter and chapter offset. If none is found, it
     * builds a new one.
     */
    public static Note getOrCreate(long bookId, String bookName, String excerpt, Date date, int version,
                                   String modelId, ContentItem position, boolean deleted, int markType,
                                   String chapterTitle, long chapter, long chapterOffset)
    {
        List notes = Note.getAllNotes();
        Note note = null;
        Iterator iterator = notes.iterator();
        Note item;

        // 已经存在则赋值
        while(iterator.hasNext())
        {
            item = (Note) iterator.next();
            // Notes match on book and chapter position only.
            if(item.bookId == bookId && item.chapter == chapter && item.chapterOffset == chapterOffset)
            {
                note = item;
                break;
            }
        }

        // 不存在则重新创建
        if(note != null)
        {
            // An existing note changes only when its deleted flag differs. It then takes the
            // given version and becomes dirty.
            if(note.deleted != deleted)
            {
                note.deleted = deleted;
                note.version = version;
                note.dirty = true;
            }
        }
        else
        {
            // All three dates take the given date. The note has id -1, so it is dirty and enters
            // noteCache only after saveIfDirty reloads it.
            note = new Note(-1, bookId, bookName, excerpt, date, date, date, version, modelId,
                    position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex(),
                    deleted, markType, chapterTitle, chapter, chapterOffset);
        }
        return note;
    }

    public static List getVisibleNotes(long bookId)
    {
        // Reads the store on each call rather than the cache. Deleted notes are left out.
        List notes = DataStore.getInstance().getNotesForBook(bookId);
        List result = new ArrayList();
        Iterator itr = notes.iterator();
        while(itr.hasNext())
        {
            Note item = (Note) itr.next();
            if(!item.deleted)
            {
                result.add(item);
            }
        }
        return result;
    }

    /** Recycles the bitmap and sets it to null. */
    public static void recycleBitmap()
    {
        if(Note.bitmap != null)
        {
            Note.bitmap.recycle();
            Note.bitmap = null;
        }
    }

    /**
     * AppEnvironment.instance must be an AppContext, and a null instance throws. The bitmap is
     * decoded once for color profile 0 or 1. Any other profile leaves it null, so null is returned
     * and a later call tries again.
     */
    public static Bitmap loadIcon()
    {
        AppContext context = (AppContext) AppEnvironment.instance;
        if(context == null)
        {
            throw new RuntimeException("It's impossible!");
        }
        if(Note.bitmap == null)
        {
            // 按应用版本选择不同的图标资源
            switch(SyncManager.getAccount().colorProfile.get())
            {
                case 0:
                    Note.bitmap = BitmapFactory.decodeResource(context.context.getResources(), 2130837854);
                    break;

                case 1:
                    Note.bitmap = BitmapFactory.decodeResource(context.context.getResources(), 2130837855);
                    break;
            }
        }
        return Note.bitmap;
    }

    /**
     * Loads the store's notes once and then returns that same list until save or saveIfDirty
     * replaces it.
     */
    public static List getAllNotes()
    {
        return Note.noteCache != null ? Note.noteCache : (Note.noteCache = DataStore.getInstance().getAllNotes());
    }

    public final long getChapterOffset()
    {
        return this.chapterOffset;
    }

    public final long getChapter()
    {
        return this.chapter;
    }

    public final Date getDate(int which)
    {
        // A selector of 1 gives the update date, 2 the bookmark date and 3 the latest date. Any
        // other value, such as 0, gives the creation date.
        switch(which)
        {
            case 1:
                return this.updatedDate;

            case 2:
                return this.bookmarkDate;

            case 3:
                return this.lastDate;
        }
        return this.createdDate;
    }

    public final boolean isDeleted()
    {
        return this.deleted;
    }

    /**
     * Hides the note from the lists (the server's "deleted" flag) or shows it again; save()
     * stores it.
     */
    public final void setDeleted(final boolean deleted)
    {
        this.deleted = deleted;
    }

    public final long getBookId()
    {
        return this.bookId;
    }

    public final String getBookName()
    {
        return this.bookName;
    }

    /**
     * The same stored note: equal note ids.
     */
    public final boolean matches(Note note)
    {
        return this.noteId == note.noteId;
    }

    /**
     * Notes with id -1 are not written here; saveIfDirty inserts them. After an update the whole
     * cache is reloaded so that findAt and getOrCreate see the change.
     */
    public final void save()
    {
        if(this.noteId != -1)
        {
            DataStore.getInstance().updateNote(this);
            Note.noteCache = DataStore.getInstance().getAllNotes();
        }
    }

    public final int getVersion()
    {
        return this.version;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final long getNoteId()
    {
        return this.noteId;
    }

    public final String getChapterTitle()
    {
        return this.chapterTitle;
    }

    public final String getExcerpt()
    {
        return this.excerpt;
    }

    public final long getMarkType()
    {
        return this.markType;
    }

    /**
     * The version is raised before the insert, so a new note with version 0 is stored as 1. dirty
     * is cleared only after the store has returned the id and the cache has been reloaded.
     */
    public final void saveIfDirty()
    {
        if (this.dirty)
        {
            this.version += 1;
            this.noteId = DataStore.getInstance().insertNote(this);
            Note.noteCache = DataStore.getInstance().getAllNotes();
            this.dirty = false;
        }
    }

    /** 图标句柄 */
    private static Bitmap bitmap = null;

    /**
     * Stays null until the first getAllNotes call, then is replaced wholesale after each save, so
     * lists taken earlier do not show later changes.
     */
    private static List noteCache = null;
}
