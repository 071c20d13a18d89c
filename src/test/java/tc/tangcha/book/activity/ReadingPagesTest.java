package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
import tc.tangcha.library.text.layout.TextWord;
import tc.tangcha.model.book.BookSegment;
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
	private ReadingActivity screen;
	private BookWidget pager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		File book = withoutGalleries(EpubMaker.write(new File(StoragePaths.getBooksDir(), "valley.epub"), "The Valley", "Ann Lee", "en"));
		intent = new Intent(app, ReadingActivity.class).putExtra("BookPath", book.getPath()).putExtra("StoreId", 42L)
				.putExtra("BookVersion", "1");
	}

	/** The book without its photo galleries, so that past its end it shows the last-page message. */
	private static File withoutGalleries(File book) throws IOException {
		File plain = new File(book.getParent(), "plain.epub");
		try (ZipFile in = new ZipFile(book); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(plain))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				byte[] data = in.getInputStream(entry).readAllBytes();
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(entry.getName().endsWith("ch3.xhtml") ? new String(data, UTF_8).replace("gallery", "plain").getBytes(UTF_8) : data);
			}
		}
		return plain;
	}

	/** Starts the reading screen and waits until the book is laid out in pages. */
	private ActivityController<ReadingActivity> read(Intent intent) throws InterruptedException {
		ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
		screen = controller.get();
		pager = (BookWidget) screen.findViewById(R.id.book_widget);
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady());
		return controller;
	}

	/** The words and CJK characters of a laid-out page, each followed by a space. */
	private static String text(int page) {
		StringBuilder text = new StringBuilder();
		for (CharBound box : PageCache.getInstance().getPage(page).chars) {
			Object e = PageOffset.create(((ReaderView) AppHolder.instance).currentBook.textCache, box.getParagraphIndex())
					.getElement(box.getElementIndex());
			if (e instanceof TextWord)
				text.append(((TextWord) e).data, ((TextWord) e).offset + box.startChar, box.endChar - box.startChar).append(' ');
		}
		return text.toString();
	}

	/** A tap at x, y of the pager; then a second passes. */
	private void tap(int x, int y) {
		swipe(x, x, y);
	}

	/** A finger moves from one x to another along y, in ten steps of 10 ms. */
	private void swipe(int from, int to, int y) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; from != to && i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void key(int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The text of the message banner over the screen, or null. */
	private String message() {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-xhdpi")
	public void theShelfsBookShowsInPagesWithItsHeaderAndReopensWhereItWasLeft() throws Exception {
		ActivityController<ReadingActivity> first = read(intent);
		AndroidHost.waitFor(() -> PageCache.getInstance().getPage(0) != null);
		Books.png(screen, "reading-first-page");
		PagerManager pages = PagerManager.getInstance();
		ReaderView engine = (ReaderView) AppHolder.instance;
		List<String> starts = new ArrayList<String>();
		for (int k = 0; k < pages.getPageCount(); k++)
			starts.add(pages.getPositionAt(k).toString());

		assertTrue(text(0).startsWith("The River The river ran past the old mill, "));
		List<BookSegment> chapters = engine.currentBook.state.getChildren();
		assertTrue(pages.getPageCount() > chapters.size());
		for (BookSegment chapter : chapters)
			assertTrue(starts.contains(chapter.getPosition().offset + " 0 0"));
		// The header names the chapter on its pages after the first (see the second PNG).
		assertEquals("The River", engine.pageProvider.getChapterTitle(1, true));

		tap(pager.getWidth() * 5 / 6, pager.getHeight() * 9 / 10);
		Books.png(screen, "reading-second-page");
		first.pause().stop().destroy();
		read(intent);
		assertEquals(1, pager.getCurrentItem());
		read(new Intent(app, ReadingActivity.class));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("The Valley", engine.currentBook.book.getTitle());
	}

	@Test
	public void tapsSwipesAndVolumeKeysTurnPagesAndTheMiddleTapShowsTheBars() throws Exception {
		read(intent);
		int w = pager.getWidth();
		int y = pager.getHeight() * 9 / 10;

		tap(w / 6, y);
		assertEquals(screen.getString(R.string.first_page), message());
		tap(w * 5 / 6, y);
		assertEquals(1, pager.getCurrentItem());
		tap(w / 6, y);
		assertEquals(0, pager.getCurrentItem());
		swipe(w * 5 / 6, w / 6, y);
		assertEquals(1, pager.getCurrentItem());
		swipe(w / 6, w * 5 / 6, y);
		assertEquals(0, pager.getCurrentItem());
		SyncManager.getAccount().flipByVolume.set(true);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, pager.getCurrentItem());
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, pager.getCurrentItem());
		for (int i = 0; i < PagerManager.getInstance().getPageCount(); i++)
			tap(w * 5 / 6, y);
		assertEquals(PagerManager.getInstance().getPageCount() - 1, pager.getCurrentItem());
		assertEquals(screen.getString(R.string.last_page), message());

		View bar = screen.findViewById(R.id.reader_content_top);
		tap(w / 2, y);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.text_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals("80%", ((TextView) screen.findViewById(R.id.text_battery)).getText().toString());
		int[] battery = new int[2];
		screen.findViewById(R.id.text_battery).getLocationInWindow(battery);
		assertTrue(battery[0] + screen.findViewById(R.id.text_battery).getWidth() <= bar.getWidth());
		tap(w / 2, y);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
