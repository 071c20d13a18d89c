/*
 * Drives each tool of the reading screen from its own control: the contents drawer, cover and
 * gallery, page slider, settings popup, bookmarks, the selection popup, links and closing. setUp
 * stores the generated book as item 42, launches the reader, waits until it is ready and shows
 * page 0; the tests then act on views and read state from the shared singletons
 * AppHolder.instance, PagerManager, PageCache and SettingsHolder. settle runs the main looper a
 * second and draws a frame, so views are measured and pages are drawn before any check. Boxes on
 * the current page are found through box, while started and popup read the latest intent and popup
 * window from Robolectric's shadows.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.ImagePoint;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LinkPoint;
import tc.tangcha.library.text.layout.TextChunk;
import tc.tangcha.library.text.layout.TextHyperlink;
import tc.tangcha.library.text.layout.WordRangePoint;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookNode;
import tc.tangcha.model.book.Page;
import tc.tangcha.model.store.Note;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** The reading screen's tools, each run from its control on a book made by EpubMaker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingToolsTest {
	private Application app;
	/**
	 * The stored book, used both to start the reader and to look up its notes and stored position.
	 */
	private Book book;
	private ReadingActivity screen;
	private BookWidget pages;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		book = Books.put("The Valley", 42, "1");
		Intent intent = new Intent(app, ReadingActivity.class).putExtra("BookPath", book.getPath())
				.putExtra("StoreId", 42L).putExtra("BookVersion", "1");
		// Unlike Robolectric.buildActivity, AndroidHost.launch returns the activity itself, so the
		// tests keep it instead of a controller.
		screen = (ReadingActivity) AndroidHost.launch(app, intent);
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady());
		pages = (BookWidget) screen.findViewById(R.id.book_widget);
		// Every test begins on page 0 with that page in the cache.
		show(0);
	}

	/** Lets the main looper run what was posted for the next second, then draws a frame. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = screen.getWindow().getDecorView();
		// Drawing into an offscreen bitmap the size of the decor view runs a full draw pass; it
		// needs the decor view laid out with a nonzero size, since createBitmap refuses a width or
		// height of 0.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Turns to the page as the slider does and waits until the page is laid out. */
	private void show(int page) throws InterruptedException {
		// goToPage is the action the slider runs; settle lets it be applied before the wait for
		// the page to be laid out.
		AppHolder.instance.runAction("goToPage", page);
		settle();
		AndroidHost.waitFor(() -> PageCache.getInstance().getPage(page) != null);
	}

	/** Runs the main looper for ms of real time (animations that count real milliseconds). */
	private void pass(long ms) throws InterruptedException {
		// Each pass sleeps 16 ms of real time and advances the looper 16 ms, so animations timed
		// by the wall clock make progress; pass(500) runs about 31 such frames.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(16))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		settle();
	}

	private static void touch(View view, int action, int x, int y) {
		// Down time and event time are both now, so each call is a new event and MOVEs sent this
		// way do not share one down time.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(int x, int y) {
		touch(pages, MotionEvent.ACTION_DOWN, x, y);
		touch(pages, MotionEvent.ACTION_UP, x, y);
		// Without a move between them, DOWN and UP make a tap, and settle lets its effect be
		// shown.
		settle();
	}

	/** The first box on the page that holds. */
	private static CharBound box(LayoutState page, Predicate<CharBound> which) {
		// Boxes are tested in layout order, so the first match on the page is returned; a page
		// with none fails the test with an AssertionError.
		for (CharBound box : page.chars)
			if (which.test(box))
				return box;
		throw new AssertionError("no such box");
	}

	private static CharBound box(Predicate<CharBound> which) {
		// Uses the current page; if that page is not in the cache, getPage gives null and the
		// lookup fails.
		return box(PageCache.getInstance().getPage(AppEnvironment.instance.getCurrentPage()), which);
	}

	private static Predicate<CharBound> link(int type) {
		// Matches only boxes whose link is a LinkPoint with that type; the tests call types 1, 2
		// and 3 inner, web and note.
		return b -> b.link instanceof LinkPoint && ((LinkPoint) b.link).link.type == type;
	}

	private Intent started() {
		// getNextStartedActivity consumes the intent it returns, so each call gives the next one
		// started, or null when none is left.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The banner message the activity shows last. */
	private static String message(Activity activity) {
		// The banner is posted, so the looper is run before the content frame's last child is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	/** Draws the activity with the popup on top into target/screens/name.png. */
	private File png(String name, PopupWindow popup) throws Exception {
		File file = Books.png(screen, name);
		// decodeFile gives an immutable bitmap, so a mutable ARGB copy is made to draw the popup
		// onto.
		Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		// A popup lives in its own window and is missing from the activity's screenshot, so its
		// root view is drawn on top at the window's x and y offsets.
		View window = popup.getContentView().getRootView();
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(at.x, at.y);
		window.draw(canvas);
		// The composed image overwrites the screenshot file with a PNG at quality 100.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Shows the bars (MENU key) and opens the contents drawer from its handle. */
	private ListView openContents() {
		// MENU shows the bars, and the drawer handle is only clicked after that.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		screen.findViewById(R.id.drawer_handle).performClick();
		settle();
		return (ListView) screen.findViewById(R.id.toc_list);
	}

	private static String row(ListView list, int position) {
		// getChildAt indexes visible rows, so these positions equal list positions only while the
		// list is scrolled to the top.
		return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
	}

	private static int indent(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.title).getPaddingLeft();
	}

	private static boolean marked(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.selector).getVisibility() == View.VISIBLE;
	}

	@Test
	public void contentsDrawerListsTheBookAndJumpsToAChapter() throws Exception {
		ListView list = openContents();

		assertTrue(screen.slidingDrawer.isOpened());
		// Row 0 is the header holding the book's title; chapter rows follow from 1.
		assertEquals("The Valley", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText());
		assertEquals("Cover", row(list, 1));
		assertEquals("The River", row(list, 2));
		assertEquals("The Hill", row(list, 3));
		assertEquals("Evening", row(list, 4));
		// Evening sits deeper than The Hill, so it is laid out as a nested entry.
		assertTrue(indent(list, 4) > indent(list, 3));
		assertEquals("Photos", row(list, 5));
		assertEquals("At the mill", row(list, 6));
		assertEquals("On the hill", row(list, 7));
		// On page 0 only the first chapter is marked as current.
		assertTrue(marked(list, 2));
		Books.png(screen, "reading-contents");

		// Choosing Evening closes the drawer and turns to page 1, and the mark moves to Evening
		// alone, not to its parent too.
		list.performItemClick(list.getChildAt(4), 4, 4);
		settle();

		assertFalse(screen.slidingDrawer.isOpened());
		assertEquals(1, AppEnvironment.instance.getCurrentPage());
		assertTrue(marked(list, 4));
		assertFalse(marked(list, 3));
		assertFalse(marked(list, 2));
	}

	@Test
	public void contentsCoverRowShowsTheCoverAndPhotoRowsOpenTheGallery() throws Exception {
		ListView list = openContents();
		ViewGroup controls = (ViewGroup) screen.findViewById(R.id.reading_book_controls);
		// The child count before the click tells the added cover view apart from the existing
		// controls.
		int children = controls.getChildCount();

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The cover view is added asynchronously, so the test waits for the extra child.
		AndroidHost.waitFor(() -> controls.getChildCount() > children);
		View cover = controls.getChildAt(children);
		assertNotNull(((android.widget.ImageView) cover.findViewById(R.id.image)).getDrawable());
		// Clicking the cover removes it again, leaving the children as they were.
		cover.performClick();
		settle();
		assertEquals(children, controls.getChildCount());

		// The row for the hill photo opens the gallery at index 1.
		list.performItemClick(list.getChildAt(7), 7, 7);
		Intent gallery = started();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("GalleryIndex", -1));
		// The mill's photo has no caption: swiped to, it takes the title of its own chapter.
		BookNode mill = (BookNode) ((ReaderView) AppHolder.instance).currentBook.listeners.get(0);
		Page photo = (Page) mill.children.get(0);
		mill.children.set(0, new Page("", photo.naturalPath, photo.rotatedPath));
		GalleryActivity photos = (GalleryActivity) AndroidHost.launch(app, gallery);
		// The gallery opens on the hill photo; after a swipe to index 0, the uncaptioned mill
		// photo shows its chapter's title instead.
		assertEquals("The hill", photos.titleView.getText().toString());
		((android.support.v4.view.ViewPager) photos.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertEquals("At the mill", photos.titleView.getText().toString());
		// A click on the container closes the gallery.
		photos.findViewById(R.id.gallery_container).performClick();
		assertTrue(photos.isFinishing());
	}

	@Test
	public void draggingOnPastTheLastPageOpensTheGalleryOnce() throws Exception {
		// Starts on the last page and waits until every page is laid out, so the pager knows it is
		// at the end.
		show(PagerManager.getInstance().getPageCount() - 1);
		AndroidHost.waitFor(() -> !PagerManager.loading);
		int y = pages.getHeight() / 2;
		touch(pages, MotionEvent.ACTION_DOWN, pages.getWidth() - 10, y);
		// The finger moves from near the right edge to the left in 20 px steps, well past one
		// page's turn.
		for (int x = pages.getWidth() - 30; x > 0; x -= 20)
			touch(pages, MotionEvent.ACTION_MOVE, x, y);
		touch(pages, MotionEvent.ACTION_UP, 10, y);

		assertEquals(GalleryActivity.class.getName(), started().getComponent().getClassName());
		// A second started intent would be null only if the whole drag opened the gallery just
		// once.
		assertNull(started());
	}

	@Test
	public void aGestureThatAParentCancelsLeavesNoDragBehind() throws Exception {
		// Takes the first word below y 200 on the current page.
		CharBound word = box(b -> b.area instanceof WordRangePoint && b.top > 200);
		touch(pages, MotionEvent.ACTION_DOWN, word.left + 2, word.top + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the long press starts a selection
		// CANCEL is what a parent view sends when it takes over the gesture.
		touch(pages, MotionEvent.ACTION_CANCEL, word.left + 2, word.top + 2);

		// The next tap clears the selection, as a tap does, instead of ending the cancelled drag.
		tap(word.left + 2, word.top + 2);
		// After the tap, the selection helper reports no active selection.
		assertTrue(((ReaderView) AppHolder.instance).pageProvider.getSelectionHelper().isInactive());
	}

	@Test
	public void sliderTipFollowsTheDragAndReleaseTurnsToThePage() throws Exception {
		openContents();
		// The second click on the handle toggles the drawer opened by openContents.
		screen.findViewById(R.id.drawer_handle).performClick();
		settle();
		View slider = screen.findViewById(R.id.nav_slider);

		// The drag starts at the top padding, where the slider's track begins, and moves to its
		// middle.
		touch(slider, MotionEvent.ACTION_DOWN, 10, slider.getPaddingTop());
		touch(slider, MotionEvent.ACTION_MOVE, 10, slider.getHeight() / 2);
		// While the drag goes on, a tip popup shows the chapter and page number for the position
		// under the finger.
		View tip = popup().getContentView();
		assertEquals("The Hill", ((TextView) tip.findViewById(R.id.page_title)).getText().toString());
		assertEquals("第 2 页", ((TextView) tip.findViewById(R.id.page_number)).getText().toString());
		// Letting go turns to the page the tip showed, page index 1.
		touch(slider, MotionEvent.ACTION_UP, 10, slider.getHeight() / 2);
		settle();
		assertEquals(1, AppEnvironment.instance.getCurrentPage());

		// A position from elsewhere (the synced one) is offered first, and taken on OK.
		screen.seekToPosition(2);
		View offer = popup().getContentView();
		assertEquals("第 3 页", ((TextView) offer.findViewById(R.id.page_jump_hint)).getText().toString());
		offer.findViewById(R.id.jump_to_page_ok).performClick();
		settle();
		assertEquals(2, AppEnvironment.instance.getCurrentPage());
	}

	/** The height of the second line of a laid-out page, 0 while the page is not laid out. */
	private static int lineHeight(int page) {
		// The second line is used, so a cached page must hold at least two lines; an uncached page
		// gives 0.
		return PageCache.getInstance().getPage(page) == null ? 0 : PageCache.getInstance().getPage(page).lines.get(1).height;
	}

	private View settings() {
		// The control with this id opens the settings popup, whose content view is returned.
		screen.findViewById(R.id.callback_back).performClick();
		return popup().getContentView();
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp-xhdpi")
	public void settingsPopupLaysThePagesOutAgainAndKeepsThePlace() throws Exception {
		// Starts on page 1 of the small screen and shows the bars before opening the settings.
		show(1);
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle();
		View content = settings();
		png("reading-settings", popup());
		// The line height and starting position of page 1 at the medium size are kept for
		// comparison.
		int medium = lineHeight(1);
		ContentItem top = PagerManager.getInstance().getPositionAt(1);

		content.findViewById(R.id.settings_font_large).performClick();
		// The new layout is done when loading has ended and page 1's lines have grown taller.
		AndroidHost.waitFor(() -> !PagerManager.loading && lineHeight(1) > medium);
		assertEquals(40, SettingsHolder.getInstance().fontSize.getValue());
		// After the new layout the shown page still holds what used to be page 1's start, and that
		// start is also the book's stored position.
		assertTrue(shownPageHolds(top));
		assertEquals(0, top.compareTo(book.getStoredPosition()));
		// The start of the page now shown, under the large size, is what the switch back must
		// keep.
		top = PagerManager.getInstance().getPositionAt(AppEnvironment.instance.getCurrentPage());

		// Back to the size whose pages are stored: they are taken from the store.
		content = settings();
		// The popup opens with the large size checked, reflecting the current setting.
		assertEquals(R.id.settings_font_large, ((RadioGroup) content.findViewById(R.id.settings_font_group)).getCheckedRadioButtonId());
		content.findViewById(R.id.settings_font_middle).performClick();
		// Equal line height means page 1 is laid out again at the medium size.
		AndroidHost.waitFor(() -> !PagerManager.loading && lineHeight(1) == medium);
		assertTrue(shownPageHolds(top));
	}

	/** The page on screen holds the text at position. */
	private static boolean shownPageHolds(ContentItem position) {
		PagerManager pages = PagerManager.getInstance();
		int shown = AppEnvironment.instance.getCurrentPage();
		// The position must fall at or after the shown page's start and before the next page's
		// start; the last page has no upper bound. For example, if page 4 starts at (10,0,0) and
		// page 5 at (12,0,0), then (11,3,0) holds on page 4.
		return pages.getPositionAt(shown).compareTo(position) <= 0
				&& (shown + 1 == pages.getPageCount() || pages.getPositionAt(shown + 1).compareTo(position) > 0);
	}

	/** Where the first word of the first paragraph (after the heading) starts on page 0. */
	private static int paragraphStart() {
		LayoutState page = PageCache.getInstance().getPage(0);
		// Paragraph 3 is the first body paragraph after the heading; -1 means page 0 is not yet in
		// the cache.
		return page == null ? -1 : box(page, c -> c.getParagraphIndex() == 3).left;
	}

	@Test
	public void settingsBrightnessIndentAndNightMode() throws Exception {
		View content = settings();
		SeekBar brightness = (SeekBar) content.findViewById(R.id.seek_brightness);
		// setProgressInternal is called with its from-user flag set, so the seek bar's listener
		// runs as for a drag; progress 2 should set the window brightness to 0.05.
		ReflectionHelpers.callInstanceMethod(brightness, "setProgressInternal", ClassParameter.from(int.class, 2),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		assertEquals(0.05f, screen.getWindow().getAttributes().screenBrightness, 0.001f);

		int indented = paragraphStart();
		content.findViewById(R.id.settings_indent_none).performClick();
		// Without a first-line indent the paragraph's first word moves left, which shows the new
		// layout is done.
		AndroidHost.waitFor(() -> !PagerManager.loading && paragraphStart() != -1 && paragraphStart() < indented);
		assertEquals(1, SettingsHolder.getInstance().firstLineIndent.getValue());

		// Night mode sets the account's color profile and shows a toast saying it is on.
		settings().findViewById(R.id.settings_night_mode).performClick();
		settle();
		assertEquals(1, (int) SyncManager.getAccount().colorProfile.get());
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.text1);
		assertEquals(app.getString(R.string.night_mode_on), toast.getText().toString());
	}

	@Test
	public void scriptChoiceConvertsAChineseBook() throws Exception {
		File wind = EpubMaker.write(new File(StoragePaths.getBooksDir(), "wind.epub"), "\u5c71\u4e0a\u7684\u98ce", "\u674e\u660e", "zh-Hans");
		// Launched without a store id or version, so only the book path is passed.
		screen = (ReadingActivity) AndroidHost.launch(app, new Intent(app, ReadingActivity.class).putExtra("BookPath", wind.getPath()));
		ReaderView engine = (ReaderView) AppHolder.instance;
		// AppHolder.instance can still hold the earlier book, so the wait also checks that the
		// current book is this file.
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady() && wind.getPath().equals(engine.currentBook.book.getPath()));
		settle();

		// Choosing the traditional script changes the book's locale and the engine's variant, and
		// converts the contents header's title.
		settings().findViewById(R.id.settings_language_tra).performClick();
		settle();

		assertEquals("zh-Hant", engine.currentBook.book.getLocale());
		assertEquals(1, engine.chineseVariant);
		ListView list = (ListView) screen.findViewById(R.id.toc_list);
		// The header view is built directly from the adapter, so the drawer does not need to be
		// open.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("\u5c71\u4e0a\u7684\u98a8", ((TextView) header.findViewById(R.id.title_text)).getText().toString());

		// The next book, whose language and locale agree, is shown unconverted.
		AndroidHost.launch(app, new Intent(app, ReadingActivity.class).putExtra("BookPath", book.getPath()));
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady() && book.getPath().equals(engine.currentBook.book.getPath()));
		assertEquals(0, engine.chineseVariant);
	}

	@Test
	public void pullingDownAPageSetsAndClearsItsBookmark() throws Exception {
		int x = pages.getWidth() / 2;
		// Round 0 pulls the page down to set a bookmark, and round 1 repeats the same pull to
		// clear it.
		for (int round = 0; round < 2; round++) {
			touch(pages, MotionEvent.ACTION_DOWN, x, 100);
			touch(pages, MotionEvent.ACTION_MOVE, x, 160);
			touch(pages, MotionEvent.ACTION_MOVE, x, 400);
			touch(pages, MotionEvent.ACTION_UP, x, 400);
			boolean set = round == 0;
			// The ribbon animates in real time, so pass runs half a second of wall clock before
			// checking.
			pass(500);
			Note note = Note.findAt(0);
			assertNotNull(note);
			// Clearing does not remove the note: it stays stored with its deleted flag, and only
			// the visible count drops to 0.
			assertEquals(!set, note.isDeleted());
			assertEquals(set ? 1 : 0, Note.getVisibleNotes(book.getId()).size());
			// The ribbon hangs from the top of the page, over the right margin.
			Bitmap page = android.graphics.BitmapFactory.decodeFile(Books.png(screen, "reading-ribbon").getPath());
			// The pixel checked is 20 px below the top, at the left edge of the right margin; it
			// is strongly red while the mark is set.
			int right = page.getWidth() - ((ReaderView) AppHolder.instance).pageProvider.getRightMargin();
			assertEquals(set, android.graphics.Color.red(page.getPixel(right, 20)) > 200 && android.graphics.Color.green(page.getPixel(right, 20)) < 100);
		}
	}

	@Test
	public void bookmarkPopupAddsListsAndRemoves() throws Exception {
		View control = screen.findViewById(R.id.callback_collect);
		// The first click shows the collections entry; refresh adds a mark for the current page.
		control.performClick();
		View content = popup().getContentView();
		assertEquals(View.VISIBLE, content.findViewById(R.id.book_bookbars_popup_collections).getVisibility());
		content.findViewById(R.id.book_bookbars_popup_refresh).performClick();
		assertEquals(1, Note.getVisibleNotes(book.getId()).size());

		control.performClick();
		// With the page now marked, the popup shows uncollect, and collect opens the bookmarks
		// list.
		assertEquals(View.VISIBLE, content.findViewById(R.id.book_bookbars_popup_uncollect).getVisibility());
		content.findViewById(R.id.book_bookbars_popup_collect).performClick();
		assertEquals(BookmarksActivity.class.getName(), started().getComponent().getClassName());

		control.performClick();
		// Uncollect keeps the note but marks it deleted, so no visible notes remain.
		content.findViewById(R.id.book_bookbars_popup_uncollect).performClick();
		assertTrue(Note.getVisibleNotes(book.getId()).isEmpty());
		assertTrue(((Note) Note.getNotesForBook(book.getId()).get(0)).isDeleted());
	}

	@Test
	public void bookmarksScreenGoesToANoteAndDeletesOne() throws Exception {
		// Saving progress on page 1 leaves the one note the list then shows, titled with that
		// page's chapter.
		show(1);
		((ReaderView) AppHolder.instance).saveProgress();
		show(0);
		BookmarksActivity list = (BookmarksActivity) AndroidHost.launch(app, new Intent(app, BookmarksActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The rows are filled asynchronously, so the wait covers both the row existing and its
		// title being set.
		AndroidHost.waitFor(() -> rows.getChildCount() == 1
				&& ((TextView) rows.getChildAt(0).findViewById(R.id.note_item_title)).length() > 0);
		assertEquals("The Hill", ((TextView) rows.getChildAt(0).findViewById(R.id.note_item_title)).getText().toString());
		assertEquals("刚刚", ((TextView) rows.getChildAt(0).findViewById(R.id.note_item_time)).getText().toString());

		// Choosing a row closes the list and turns the reader to that note's page.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		settle();
		assertTrue(list.isFinishing());
		assertEquals(1, pages.getCurrentItem());

		list = (BookmarksActivity) AndroidHost.launch(app, new Intent(app, BookmarksActivity.class));
		ListView again = (ListView) list.findViewById(R.id.listview);
		// The reopened list is filled after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.getChildAt(0).performLongClick());
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The Hill", shadowOf(menu).getTitle().toString());
		// The long-press menu's first item deletes the note, which stays stored with its deleted
		// flag while the list becomes empty.
		menu.getListView().performItemClick(null, 0, 0);
		settle();
		assertTrue(Note.getVisibleNotes(book.getId()).isEmpty());
		assertTrue(((Note) Note.getNotesForBook(book.getId()).get(0)).isDeleted());
		assertEquals(0, again.getCount());
	}

	/** Long-presses the first word of the second line, drags to a word further on and lets go. */
	private View select() {
		// The end word sits on the same line and at least 100 px to the right of the first word.
		CharBound first = box(b -> b.area instanceof WordRangePoint && b.top > 200);
		CharBound last = box(b -> b.area instanceof WordRangePoint && b.top == first.top && b.left > first.left + 100);
		touch(pages, MotionEvent.ACTION_DOWN, first.left + 2, first.top + 2);
		// The long press that starts the selection fires after the looper has run 1.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The finger ends 40 px below the end word, as when dragging the handle beneath the line.
		touch(pages, MotionEvent.ACTION_MOVE, last.right - 2, last.bottom + 40);
		settle(); // a frame with the magnifier over the moving handle
		touch(pages, MotionEvent.ACTION_UP, last.right - 2, last.bottom + 40);
		settle();
		return popup().getContentView();
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share and mail are started wrapped in a chooser; the wrapped intent is returned for the
		// checks.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void selectionPopupCopiesSharesSearchesAndSendsACorrection() throws Exception {
		SyncManager.getAccount().allowCorrection.set(true);
		// Each select() makes a new selection, since using a popup action ends the previous one.
		select().findViewById(R.id.content_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("mill, slow", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		select().findViewById(R.id.content_share).performClick();
		Intent share = chosen(started());
		// The shared text joins the book's author and title, the share label, and the selected
		// words in corner brackets.
		assertEquals("Ann Lee《The Valley》" + app.getString(R.string.share_text) + "「mill, slow」",
				share.getStringExtra(Intent.EXTRA_TEXT));

		select().findViewById(R.id.content_search).performClick();
		Intent search = started();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("mill, slow", search.getStringExtra("query"));

		// The correction is sent as an HTML mail whose subject names the book and the app, and
		// whose body holds the selection.
		select().findViewById(R.id.content_correct).performClick();
		Intent mail = chosen(started());
		assertEquals("text/html", mail.getType());
		assertEquals("The Valley " + app.getString(R.string.app_name) + " " + app.getString(R.string.email_title),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("mill, slow"));

		// Without the account's leave the correction is not offered.
		SyncManager.getAccount().allowCorrection.set(false);
		assertEquals(View.GONE, select().findViewById(R.id.content_correct).getVisibility());
	}

	private static void tapImage(View image, boolean twice) {
		// Two taps 100 ms apart make a double tap; the closing 500 ms wait lets a single tap's
		// timeout pass before the caller checks.
		for (int i = twice ? 2 : 1; i > 0; i--) {
			touch(image, MotionEvent.ACTION_DOWN, 100, 100);
			touch(image, MotionEvent.ACTION_UP, 100, 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void linksJumpOpenTheWebShowTheNoteAndTheImage() throws Exception {
		// All four targets must lie on page 0, or box fails the test.
		CharBound inner = box(link(1));
		CharBound web = box(link(2));
		CharBound note = box(link(3));
		CharBound image = box(b -> b.area instanceof ImagePoint);

		// The note link opens a popup with the note's text instead of turning a page.
		tap(note.left + 2, note.top + 2);
		PopupWindow notePopup = popup();
		assertEquals("The mill was built in 1820.", ((TextView) notePopup.getContentView().findViewById(R.id.note_text)).getText().toString());
		png("reading-footnote", notePopup);
		notePopup.dismiss();

		// The web link starts a view intent for its URL.
		tap(web.left + 2, web.top + 2);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/map", view.getDataString());

		// The inner link turns to page 1; show(0) comes back for the image.
		tap(inner.left + 2, inner.top + 2);
		assertEquals(1, pages.getCurrentItem());
		show(0);

		tap(image.left + 2, image.top + 2);
		Intent picture = started();
		assertEquals(ImageActivity.class.getName(), picture.getComponent().getClassName());
		ImageActivity shown = (ImageActivity) AndroidHost.launch(app, picture);
		View photo = shown.findViewById(R.id.img_photo);
		assertEquals(40, ((android.widget.ImageView) photo).getDrawable().getIntrinsicWidth());
		// A double tap zooms to 1.75, and a single tap while zoomed does not close the viewer.
		tapImage(photo, true);
		assertEquals(1.75f, shown.attacher.getScale(), 0.01f);
		tapImage(photo, false);
		assertFalse(shown.isFinishing());
		// A second double tap zooms to 3; after one more double tap, a single tap finishes the
		// viewer.
		tapImage(photo, true);
		assertEquals(3f, shown.attacher.getScale(), 0.01f);
		tapImage(photo, true);
		tapImage(photo, false);
		assertTrue(shown.isFinishing());
	}

	private void follow(String url) {
		// Runs the reader's hyperlink handling directly on a built link chunk at 10, 10, without
		// any tap.
		AppHolder.instance.runAction("processHyperlink", new TextChunk(new LinkPoint(3, 0, 1,
				new TextHyperlink((byte) 15, (byte) 2, url)), null), 10, 10);
	}

	@Test
	public void storeBookMapAndUnopenableLinks() throws Exception {
		// A book link on this host opens the search results for the number in its path, 77, titled
		// with the search-result label.
		follow("http://reader.example/books/77");
		Intent result = started();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(77, result.getLongExtra("id", 0));
		assertEquals(app.getString(R.string.search_result), result.getStringExtra("title"));

		// The maps link is turned into a geo URI with the same query.
		follow("https://maps.google.com/maps?q=mill");
		assertEquals("geo:0,0?q=mill", started().getDataString());

		// With activity checking on, Robolectric refuses intents that no activity handles, so the
		// plain web link fails and the failure banner is shown.
		shadowOf(app).checkActivities(true);
		follow("http://example.org/map");
		assertEquals(app.getString(R.string.failure_open_link), message(screen));
	}

	@Test
	public void closingIsRefusedWhilePagesAreLaidOut() throws Exception {
		// loading is static, so the finally block resets it even if an assertion fails; otherwise
		// later tests would see pages still being laid out.
		PagerManager.loading = true;
		try {
			// While pages are being laid out, the close control only shows a warning, and back
			// shows a wait banner without finishing.
			screen.findViewById(R.id.callback_menu).performClick();
			assertEquals(app.getString(R.string.close_warning), message(screen));
			screen.onBackPressed();
			assertEquals(app.getString(R.string.progress_wait), message(screen));
			assertFalse(screen.isFinishing());
		} finally {
			PagerManager.loading = false;
		}
		openContents();
		// With the drawer open, back only closes the drawer and leaves the screen running.
		screen.onBackPressed();
		settle();
		assertFalse(screen.slidingDrawer.isOpened());
		assertFalse(screen.isFinishing());
		// Once nothing is loading and the drawer is closed, the close control finishes the screen.
		screen.findViewById(R.id.callback_menu).performClick();
		assertTrue(screen.isFinishing());
	}
}
