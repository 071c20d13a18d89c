/*
 * Runs the reading activity under Robolectric on a small book written by EpubMaker, with its third
 * chapter file edited so it holds no gallery. Each test starts the screen through read, which
 * builds the activity and blocks until the app environment reports ready, then reads page starts
 * and page text from the shared PagerManager and PageCache singletons. Touch and key helpers send
 * synthetic events to the BookWidget or the activity and then advance the main looper one second,
 * so posted page turns and banners exist before the assertions run. The tests cover paging and
 * reopening at the stored place, long paragraphs at chapter borders, and input that turns pages or
 * toggles the bars.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PageCache;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.CharBound;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.layout.TextWord;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookSegment;
import tc.tangcha.model.store.DataStore;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** The reading screen as the shelf starts it: a book shown in pages, and the page turns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingPagesTest {
	private Application app;
	private Intent intent;
	/**
	 * Reassigned by every read call, so after a reopen it and pager point at the newest activity,
	 * not the one first built.
	 */
	private ReadingActivity screen;
	private BookWidget pager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The host is prepared before StoragePaths is used, so the books directory the book is
		// written into belongs to this prepared application.
		AndroidHost.prepare(app);
		File book = withoutGalleries(EpubMaker.write(new File(StoragePaths.getBooksDir(), "valley.epub"), "The Valley", "Ann Lee", "en"));
		// Path, store id 42 and version "1" are the same extras the shelf passes, so the activity
		// treats the file as a stored book.
		intent = new Intent(app, ReadingActivity.class).putExtra("BookPath", book.getPath()).putExtra("StoreId", 42L)
				.putExtra("BookVersion", "1");
	}

	/** The book without its photo galleries, so that past its end it shows the last-page message. */
	private static File withoutGalleries(File book) throws IOException {
		// Only entries whose name ends in ch3.xhtml are changed, and there every "gallery" becomes
		// "plain"; all other entries are returned unchanged.
		return Books.edited(book, "plain.epub", (name, text) -> name.endsWith("ch3.xhtml") ? text.replace("gallery", "plain") : text);
	}

	/** Starts the reading screen and waits until the book is laid out in pages. */
	private ActivityController<ReadingActivity> read(Intent intent) throws InterruptedException {
		// setup() drives the activity through create, start and resume before the widget is looked
		// up.
		ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
		screen = controller.get();
		pager = (BookWidget) screen.findViewById(R.id.book_widget);
		// Blocks until the environment is ready, so page positions and the page cache can be read
		// as soon as this returns.
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady());
		return controller;
	}

	/** The words and CJK characters of a laid-out page, each followed by a space. */
	private static String text(int page) {
		StringBuilder text = new StringBuilder();
		// If the page is not in the cache, getPage gives null and this loop throws, which is why
		// callers first wait for the page where needed.
		for (CharBound box : PageCache.getInstance().getPage(page).chars) {
			// The box's paragraph index picks a paragraph from the current book's text cache, and
			// its element index picks one element inside it.
			Object e = PageOffset.create(((ReaderView) AppHolder.instance).currentBook.textCache, box.getParagraphIndex())
					.getElement(box.getElementIndex());
			// Only TextWord elements add text; boxes over any other kind of element add nothing.
			// The slice starts at the word's offset plus startChar and is endChar minus startChar
			// long, so offset 10, startChar 0 and endChar 5 append data[10..15) and a space.
			if (e instanceof TextWord)
				text.append(((TextWord) e).data, ((TextWord) e).offset + box.startChar, box.endChar - box.startChar).append(' ');
		}
		return text.toString();
	}

	/** A tap at x, y of the pager; then a second passes. */
	private void tap(int x, int y) {
		// With from equal to to, swipe sends no MOVE events, only DOWN and UP at the same point.
		swipe(x, x, y);
	}

	/** A finger moves from one x to another along y, in ten steps of 10 ms. */
	private void swipe(int from, int to, int y) {
		// Every event shares this down time, so the widget sees one gesture lasting 110 ms.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Each MOVE is placed on the straight line between the ends with integer maths: from 300
		// to 50, step 3 is 300 + (-250 * 3) / 10 = 225, and step 10 reaches 50 exactly.
		for (int i = 1; from != to && i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		// UP arrives 10 ms after the last MOVE and at the target x.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		// One second of looper time lets the page turn finish and any banner get posted before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void key(int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// The looper is run for the same second as after a swipe, so volume-key turns also finish
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The text of the message banner over the screen, or null. */
	private String message() {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The banner is taken to be the last child added to the content frame; if that child is
		// not a TextView the result is null.
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-xhdpi")
	public void theShelfsBookShowsInPagesWithItsHeaderAndReopensWhereItWasLeft() throws Exception {
		ActivityController<ReadingActivity> first = read(intent);
		// Page 0 may still be laid out after the environment is ready, and text(0) fails on an
		// uncached page, so this wait comes first.
		AndroidHost.waitFor(() -> PageCache.getInstance().getPage(0) != null);
		Books.png(screen, "reading-first-page");
		PagerManager pages = PagerManager.getInstance();
		ReaderView engine = (ReaderView) AppHolder.instance;
		List<String> starts = new ArrayList<String>();
		// Collects the start position of every page in its string form for the chapter check
		// below.
		for (int k = 0; k < pages.getPageCount(); k++)
			starts.add(pages.getPositionAt(k).toString());

		// The first page opens with the first chapter's heading followed by its text.
		assertTrue(text(0).startsWith("The River The river ran past the old mill, "));
		List<BookSegment> chapters = engine.currentBook.tocRoot.getChildren();
		// More pages than chapters means at least one chapter runs over several pages.
		assertTrue(pages.getPageCount() > chapters.size());
		// Every top-level chapter must begin a page; the match uses the position's string form,
		// expected as the chapter's offset followed by " 0 0".
		for (BookSegment chapter : chapters)
			assertTrue(starts.contains(chapter.getPosition().offset + " 0 0"));
		// The header names the chapter on its pages after the first (see the second PNG).
		assertEquals("The River", engine.pageProvider.getChapterTitle(1, true));

		// A tap in the right sixth, near the bottom, turns one page forward.
		tap(pager.getWidth() * 5 / 6, pager.getHeight() * 9 / 10);
		Books.png(screen, "reading-second-page");
		// Destroying the first screen leaves the place it was at stored for the next opening.
		first.pause().stop().destroy();
		// Reopening with the same intent lands on the second page, where the first screen was
		// left.
		read(intent);
		assertEquals(1, pager.getCurrentItem());
		// An intent with no extras still opens the last book at its stored page, which the title
		// check below confirms.
		read(new Intent(app, ReadingActivity.class));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("The Valley", engine.currentBook.book.getTitle());
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-xhdpi")
	public void chaptersEndingInAParagraphOfManyPagesKeepThemUpToTheNextChapter() throws Exception {
		// The map (paragraph 4) and Evening (9), inside the files of the river and the hill, become
		// chapters after paragraphs of many pages (3, 8); the book is read at its photos (12).
		File file = Books.edited(new File(intent.getStringExtra("BookPath")), "long.epub", (name, text) -> name.endsWith("toc.ncx")
				? text.replace("ch1.xhtml\"/></navPoint>", "ch1.xhtml\"/></navPoint><navPoint id=\"m\"><navLabel><text>The Map</text></navLabel><content src=\"ch1.xhtml#p2\"/></navPoint>")
						.replace("ch2.xhtml\"/>\n", "ch2.xhtml\"/></navPoint>\n").replace("</navPoint></navPoint>", "</navPoint>")
				: text.replace("summer light.", String.join(" ", Collections.nCopies(100, "summer light.")))
						.replace("green and wide.", String.join(" ", Collections.nCopies(100, "green and wide."))));
		// Registered as store item 43 so that a location can be saved for it before opening.
		Book book = Books.put(file, 43, "1");
		// The saved location makes the reader open at paragraph 12 rather than at the start.
		DataStore.getInstance().saveLocation(book.getId(), new PagePosition(12, 0, 0));
		read(new Intent(app, ReadingActivity.class).putExtra("BookPath", file.getPath()).putExtra("StoreId", 43L).putExtra("BookVersion", "1"));
		// Waits until all pages are laid out, so every page position is known before it is read.
		AndroidHost.waitFor(() -> !PagerManager.loading);
		PagerManager pages = PagerManager.getInstance();
		List<Integer> paragraphs = new ArrayList<Integer>();
		for (int k = 0; k < pages.getPageCount(); k++)
			paragraphs.add(pages.getPositionAt(k).getParagraphIndex());

		// The edit leaves five top-level chapters. indexOf gives the first page starting in that
		// paragraph, so indexOf(2) + 1 is the page after it and indexOf(4) - 1 the page before the
		// next chapter; a paragraph that starts no page makes indexOf return -1 and the get call
		// fail.
		assertEquals(5, ((ReaderView) AppHolder.instance).currentBook.tocRoot.getChildren().size());
		// Laid out in the background (3) and around the place read (8), each long paragraph goes
		// on from its chapter's first page up to the next chapter; no page starts at an end of
		// section (6, 11), which holds no text.
		assertEquals(Arrays.asList(3, 3, 8, 8), Arrays.asList(paragraphs.get(paragraphs.indexOf(2) + 1),
				paragraphs.get(paragraphs.indexOf(4) - 1), paragraphs.get(paragraphs.indexOf(7) + 1), paragraphs.get(paragraphs.indexOf(9) - 1)));
		// No page may begin at a paragraph that holds no text.
		assertFalse(paragraphs.contains(6) || paragraphs.contains(11));
	}

	@Test
	public void tapsSwipesAndVolumeKeysTurnPagesAndTheMiddleTapShowsTheBars() throws Exception {
		read(intent);
		// All taps use a y at nine tenths of the height, away from the middle of the page.
		int w = pager.getWidth();
		int y = pager.getHeight() * 9 / 10;

		// A backward tap on the first page turns nothing and shows the first-page banner instead.
		tap(w / 6, y);
		assertEquals(screen.getString(R.string.first_page), message());
		tap(w * 5 / 6, y);
		assertEquals(1, pager.getCurrentItem());
		tap(w / 6, y);
		assertEquals(0, pager.getCurrentItem());
		// A swipe from right to left turns forward, and the reverse swipe turns back.
		swipe(w * 5 / 6, w / 6, y);
		assertEquals(1, pager.getCurrentItem());
		swipe(w / 6, w * 5 / 6, y);
		assertEquals(0, pager.getCurrentItem());
		// Volume keys turn pages only once the account flag is on, so it is set before the key
		// presses.
		SyncManager.getAccount().flipByVolume.set(true);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, pager.getCurrentItem());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, pager.getCurrentItem());
		// From page 0 this loop taps once more than the pages needed to reach the end, so the last
		// tap falls past the last page and shows the last-page banner, which needs the
		// gallery-free book.
		for (int i = 0; i < PagerManager.getInstance().getPageCount(); i++)
			tap(w * 5 / 6, y);
		assertEquals(PagerManager.getInstance().getPageCount() - 1, pager.getCurrentItem());
		assertEquals(screen.getString(R.string.last_page), message());

		View bar = screen.findViewById(R.id.reader_content_top);
		// A tap in the middle toggles the bars instead of turning the page; a second one hides
		// them again.
		tap(w / 2, y);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar's clock shows hours and minutes as two digits each.
		assertTrue(((TextView) screen.findViewById(R.id.text_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// The battery text is expected at 80 percent in this test environment.
		assertEquals("80%", ((TextView) screen.findViewById(R.id.text_battery)).getText().toString());
		int[] battery = new int[2];
		screen.findViewById(R.id.text_battery).getLocationInWindow(battery);
		// The battery text's right edge, in window coordinates, must fall within the bar's width,
		// so the label is not cut off.
		assertTrue(battery[0] + screen.findViewById(R.id.text_battery).getWidth() <= bar.getWidth());
		tap(w / 2, y);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
