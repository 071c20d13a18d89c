/*
 * Writes a small EPUB with EpubMaker into the books directory, opens it through ReadingActivity as
 * the app would, and checks what BookReader builds from it: the paragraphs, the table of contents,
 * links, the note, the image, audio spans and photo galleries. Further tests cover cover rendering
 * and deletion, the stored reading position, falling back to the last book read, and one store id
 * replacing an older file. setUp must call AndroidHost.prepare before anything reaches the caches,
 * because it resets the static book cache, note cache and settings that Robolectric keeps between
 * tests. read then drains the main looper until the reader engine has a current book and the
 * environment is ready.
 */
package tc.tangcha.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.activity.ReadingActivity;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.TextCursor;
import tc.tangcha.library.text.layout.TextWord;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextParagraph;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.DataStore;
import tc.tangcha.model.store.Note;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.StoragePaths;

/** A book made by EpubMaker, opened by the reading screen as the program opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubBookTest {
	private Application app;
	private File file;
	private ActivityController<ReadingActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		// Every test starts from this freshly written file, whose title, author and language are
		// checked later.
		file = EpubMaker.write(new File(StoragePaths.getBooksDir(), "valley.epub"), "The Valley", "Ann Lee", "en");
	}

	/** Opens the reading screen for the path (none when null) and waits until the book is paged. */
	private BookReader read(String path) throws InterruptedException {
		Intent intent = new Intent(app, ReadingActivity.class);
		if (path != null)
			intent.putExtra("BookPath", path).putExtra("StoreId", 42L).putExtra("BookVersion", "1");
		// setup takes the activity through create, start and resume, while the book keeps loading
		// in work the main looper must run.
		screen = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
		// The engine is the app-wide ReaderView held in AppHolder, and its currentBook is set once
		// loading is done.
		ReaderView engine = (ReaderView) AppHolder.instance;
		// The loop waits at most 500 rounds of 20 ms, about 10 s, and drains the main looper each
		// round so posted results arrive. The assert after it fails if the book never became
		// ready.
		for (int i = 0; i < 500 && (engine.currentBook == null || !AppEnvironment.instance.isReady()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(AppEnvironment.instance.isReady());
		return engine.currentBook;
	}

	private static String text(TextModel model, int paragraph) {
		StringBuilder text = new StringBuilder();
		TextParagraph.Entries entries = model.getParagraph(paragraph).entries();
		// Only TEXT entries are joined, so controls such as link labels and elements such as
		// images add nothing to the string.
		while (entries.next()) {
			if (entries.getType() == TextParagraph.TEXT)
				text.append(entries.getTextData(), entries.getTextOffset(), entries.getTextLength());
		}
		return text.toString();
	}

	/** The links of a paragraph as "link type:label", and its elements as "image:id". */
	private static List<String> links(TextModel model, int paragraph) {
		List<String> links = new ArrayList<String>();
		TextParagraph.Entries entries = model.getParagraph(paragraph).entries();
		while (entries.next()) {
			if (entries.getType() == TextParagraph.LABEL_CONTROL)
				links.add(entries.getLinkType() + ":" + entries.getLabel());
			else if (entries.getType() == TextParagraph.ELEMENT)
				links.add("image:" + entries.getElementId());
		}
		return links;
	}

	@Test
	public void readingScreenBuildsTheTextTocLinksNoteAndImage() throws Exception {
		BookReader reader = read(file.getPath());
		TextModel text = reader.textCache;

		assertEquals("The Valley", reader.book.getTitle());
		assertEquals("Ann Lee", reader.book.getAuthor());
		assertEquals("The Valley (Story)", screen.get().getTitle().toString());
		// The guide's cover comes first, each chapter ends with an end-of-section paragraph.
		assertEquals(16, text.getParagraphCount());
		assertEquals("The river ran past the old mill, slow and brown in the summer light.1", text(text, 3));
		// HTML entities of the XHTML 1.1 chapters are kept.
		assertEquals("From the hill they could see the whole valley\u00a0\u2014 green and wide.", text(text, 8));
		assertEquals("\u5c71\u4e0a\u7684\u98ce\u5f88\u51c9\u3002\u6211\u4eec\u5728\u90a3\u91cc\u770b\u65e5\u843d\u3002", text(text, 10));
		// Paragraph 6 has kind 5, the end-of-section kind, so the first chapter closes there and
		// the second chapter's heading is paragraph 7.
		assertEquals(5, text.getParagraph(6).getKind());

		List<BookSegment> chapters = reader.tocRoot.getChildren();
		assertEquals(3, chapters.size());
		assertEquals("The Hill", chapters.get(1).getText());
		// Table-of-contents positions are paragraph indices in the main model: 7 for the second
		// chapter, 9 for its child heading and 12 for the third chapter.
		assertEquals(7, chapters.get(1).getPosition().offset);
		assertEquals("The Hill", text(text, 7));
		BookSegment evening = chapters.get(1).getChildren().get(0);
		assertEquals("Evening", evening.getText());
		assertEquals(9, evening.getPosition().offset);
		assertEquals(12, chapters.get(2).getPosition().offset);

		// The internal link leads to the evening heading; the web link keeps its address.
		List<String> links = links(text, 4);
		assertEquals("[1:1#evening, 2:http://example.org/map]", links.toString());
		// lookup resolves an internal reference to a paragraph of the main model, shown by a null
		// modelId.
		LinkTarget target = reader.lookup("1#evening");
		assertNull(target.modelId);
		assertEquals(9, target.paragraphIndex);
		// An external address resolves to nothing, and an unknown anchor falls back to the start
		// of the part named before the #, which is paragraph 7.
		assertNull(reader.lookup("http://example.org/map"));
		assertEquals(7, reader.lookup("1#missing").paragraphIndex);

		// The note link names the note's own model, which the label leads into.
		assertEquals("[3:0#n1]", links(text, 3).toString());
		// getOrCreateCache builds a separate text model for the note, whose paragraph 0 holds the
		// note's text.
		TextModel note = reader.getOrCreateCache("0#n1");
		assertEquals("The mill was built in 1820.", text(note, 0));
		// For a note label, lookup gives the note's own model id instead of null.
		assertEquals("0#n1", reader.lookup("0#n1").modelId);

		assertEquals("[image:OEBPS/images/mill.png]", links(text, 5).toString());
		// metrics maps archive paths to entries that can be opened as streams, and the image must
		// decode to 40 by 30 pixels.
		Bitmap image = BitmapFactory.decodeStream(reader.metrics.get("OEBPS/images/mill.png").openStream());
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
	}

	@Test
	public void aGuideCoverThatIsNotInTheBookIsPassedOver() throws Exception {
		// Books.edited writes a copy under a new name, passing each entry's text through the
		// function, so the guide's cover in the copy names an image the archive does not have.
		File missing = Books.edited(file, "missing.epub", (name, text) -> text.replace("href=\"images/inner~iPhone.png\"", "href=\"images/gone.png\""));
		BookReader reader = read(missing.getPath());

		assertEquals(missing.getPath(), reader.book.getPath());
		// The copy still opens with all three chapters, so the missing cover is skipped instead of
		// making the open fail.
		assertEquals(3, reader.tocRoot.getChildren().size());
	}

	@Test
	public void audioClipsGiveWordSpansAndThePhotoListFillsTheGalleries() throws Exception {
		BookReader reader = read(file.getPath());

		// Two clips in the first paragraph, the second starting at the word "slow".
		TreeSet<AudioEntry> clips = (TreeSet<AudioEntry>) reader.audioIndex.spansByPage.get(3);
		assertEquals(2, clips.size());
		Audio first = clips.first().second;
		Audio second = clips.last().second;
		// Times are in milliseconds: the clips run 0..400, up to 800, and 800..1200, matching the
		// clock values 0.4s, 0:00:00.800 and 1200ms that the book's SMIL uses.
		assertEquals(0, first.start);
		assertEquals(400, first.end);
		assertEquals(800, second.end);
		assertTrue(first.file.exists());
		ContentItem from = second.getSpan().from;
		assertEquals(3, from.getParagraphIndex());
		TextWord word = (TextWord) PageOffset.create(reader.textCache, 3).getElement(from.getElementIndex());
		assertEquals("slow", new String(word.data, word.offset, word.length));
		// The first clip's span ends at the word where the second begins, so consecutive spans
		// meet without a gap or an overlap.
		assertEquals(0, first.getSpan().to.compareTo(from));
		Audio third = ((TreeSet<AudioEntry>) reader.audioIndex.spansByPage.get(4)).first().second;
		assertEquals(800, third.start);
		assertEquals(1200, third.end);

		// Playback at 500 ms finds the second clip's span.
		Set<AudioSpan> spans = (Set<AudioSpan>) reader.audioIndex.spansByPath.get(first.file.getPath());
		AudioSpan[] array = spans.toArray(new AudioSpan[0]);
		assertSame(second.getSpan(), AudioIndex.findSpan(500, 0, array.length - 1, array));

		// listeners holds one BookNode per gallery from the photo list. Each child Page carries a
		// title, a rotatedPath made of the book path and the archive entry joined by a colon, and
		// a naturalPath to a cache file that must already have been written.
		assertEquals(2, reader.listeners.size());
		BookNode hill = (BookNode) reader.listeners.get(1);
		assertEquals("On the hill", hill.title);
		assertEquals(1, hill.children.size());
		Page photo = (Page) hill.children.get(0);
		assertEquals("The hill", photo.title);
		assertEquals(file.getPath() + ":OEBPS/images/photo2-wide.png", photo.rotatedPath);
		assertTrue(CacheFile.fromPath(photo.naturalPath).exists());
		assertEquals("The mill", ((Page) ((BookNode) reader.listeners.get(0)).children.get(0)).title);
	}

	@Test
	public void coversRenderAndDeleteRemovesFileCachesCoversAndRows() throws Exception {
		BookReader reader = read(file.getPath());
		Book book = reader.book;
		// The note is placed at the start of paragraph 3, and saving it takes an excerpt that runs
		// on into the next paragraph, joined by a newline.
		Note note = new Note(book, null, new TextCursor(PageOffset.create(reader.textCache, 3)));
		note.saveIfDirty();
		assertEquals("The river ran past the old mill, slow and brown in the summer light.1\nMina walked up to the hill with a map.", note.getExcerpt());
		// The shelf cover comes from the book's extra info and the inner cover from its info. Both
		// are asked for at up to 600 by 800, and the sides checked, 60 and 96, show that each
		// keeps its own smaller size.
		Bitmap shelf = BitmapCache.forSource(book.getExtraInfo()).getBitmap(600, 800);
		Bitmap inner = BitmapCache.forSource(book.getInfo()).getBitmap(600, 800);
		assertEquals(60, shelf.getWidth());
		assertEquals(96, inner.getHeight());
		// Cover file paths are built from the created time, the source key and a slot: 0 for the
		// shelf cover and 1 for the inner one.
		String shelfCover = BitmapUtil.getCoverPath(book.getCreatedTime(), book.getSourceKey(), 0);
		String innerCover = BitmapUtil.getCoverPath(book.getCreatedTime(), book.getSourceKey(), 1);
		assertTrue(BitmapUtil.saveBitmap(shelf, shelfCover) && BitmapUtil.saveBitmap(inner, innerCover));
		File cache = new File(StoragePaths.getHiddenCacheDir(book.getHashKey()));
		assertTrue(cache.list().length > 0);
		assertEquals(1, Note.getNotesForBook(book.getId()).size());

		// delete must remove the epub, every file in the book's hidden cache directory, both cover
		// files, the book row, its position, its recent entry and its notes.
		book.delete();

		assertFalse(file.exists());
		assertEquals(0, cache.list().length);
		assertFalse(new File(shelfCover).exists() || new File(innerCover).exists());
		DataStore store = DataStore.getInstance();
		assertNull(store.getBook(book.getId()));
		assertNull(store.getPosition(book.getId()));
		assertTrue(store.getRecentIds().isEmpty());
		assertTrue(Note.getNotesForBook(book.getId()).isEmpty());
	}

	@Test
	public void leavingStoresThePositionThatReopeningKeeps() throws Exception {
		Book book = read(file.getPath()).book;
		// goToPage runs as an engine action, and idling the looper lets the page change finish
		// before the position of page 1 is read.
		AppHolder.instance.runAction("goToPage", 1);
		shadowOf(Looper.getMainLooper()).idle();
		ContentItem page = PagerManager.getInstance().getPositionAt(1);
		// Pausing the screen is what stores the reading position on the book.
		screen.pause();

		assertEquals(0, page.compareTo(book.getStoredPosition()));
		// Reopening with the same store id and version gives the same row with the same position.
		Book again = Book.open(CacheFile.fromPath(file.getPath()), 42, "1");
		assertEquals(book.getId(), again.getId());
		assertEquals(0, page.compareTo(again.getStoredPosition()));

		// With no book given, the screen shows the last one read, at its place.
		assertEquals(file.getPath(), read(null).book.getPath());
		// Current page 1 is the page moved to before the screen was paused.
		assertEquals(1, AppEnvironment.instance.getCurrentPage());
	}

	@Test
	public void aBookThatCannotBeOpenedGivesWayToTheLastOneRead() throws Exception {
		File hill = EpubMaker.write(new File(StoragePaths.getBooksDir(), "hill.epub"), "\u5c71\u8c37", "\u674e\u660e", "zh-Hans");
		Book last = Book.open(CacheFile.fromPath(hill.getPath()), 7, "1");
		// Book.open can return before the row id is assigned, so this waits up to 2 s for the id
		// to become non-negative.
		for (int i = 0; i < 100 && last.getId() < 0; i++)
			Thread.sleep(20);
		// markRecent makes this book the one the screen falls back on.
		BookCache.getInstance().markRecent(last);
		File broken = new File(StoragePaths.getBooksDir(), "broken.epub");
		try (FileWriter out = new FileWriter(broken)) {
			out.write("not a zip");
		}

		// A file that is not a zip archive cannot be opened, so open returns null.
		assertNull(Book.open(CacheFile.fromPath(broken.getPath()), 8, "1"));
		// With shared storage removed, even a good book cannot be opened; storage is mounted again
		// before reading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(Book.open(CacheFile.fromPath(hill.getPath()), 7, "1"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Asked for the broken file, the screen shows the recent book instead, keeping its CJK
		// title and its language.
		BookReader reader = read(broken.getPath());
		assertEquals(hill.getPath(), reader.book.getPath());
		assertEquals("\u5c71\u8c37", reader.book.getTitle());
		assertEquals("zh-Hans", reader.book.getLanguage());
	}

	@Test
	public void aNewFileUnderTheSameStoreIdReplacesTheOldBook() throws Exception {
		Book old = Book.open(CacheFile.fromPath(file.getPath()), 42, "1");
		for (int i = 0; i < 100 && old.getId() < 0; i++)
			Thread.sleep(20);
		// A book not stored yet and the stored copy of its file are one member of a hash set.
		Book unsaved = new Book(-1, 42, "1", old.file, "The Valley", "Ann Lee", "en", null, null);
		assertTrue(new HashSet<Book>(Collections.singleton(DataStore.getInstance().getBook(old.getId()))).contains(unsaved));
		File update = EpubMaker.write(new File(StoragePaths.getBooksDir(), "valley-2.epub"), "The Valley", "Ann Lee", "en");

		// Opening a different file under store id 42 with version 2 deletes the old file and its
		// row, and records 2 as the new source key.
		Book book = Book.open(CacheFile.fromPath(update.getPath()), 42, "2");

		assertFalse(file.exists());
		assertNull(DataStore.getInstance().getBook(old.getId()));
		assertEquals("2", book.getSourceKey());
	}
}
