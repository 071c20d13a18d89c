/*
 * Checks that the reader sends reading progress and bookmarks to an in-memory server held by
 * WithServer, and merges the server's changes back in. One user is registered per class; before
 * each test that user's server progress and bookmarks are cleared, the sync account is signed in
 * with progress and bookmark sync turned on, and store item 101 version "3" is written and placed
 * on the shelf. Each test opens the reader, turns to a paragraph, and pauses the activity so the
 * reader sends its data; it then changes the server side and resumes, so the reader fetches and
 * merges.
 */
package tc.tangcha.book.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.model.store.Note;
import tc.tangcha.server.Accounts;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** J21: reading progress and bookmarks of item 101 synced with the server from the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadingSyncTest extends WithServer {

	/**
	 * Looked up again in every setUp, so the test always works on the server's current account
	 * object.
	 */
	private Accounts.User user;
	private File file;

	@BeforeClass
	public static void registerEve() throws Exception {
		// Registering once per class is enough because setUp clears the user's progress and
		// bookmarks before each test.
		server.accounts.register("eve@example.org", "secret1", "eve", "Eve", null);
	}

	@Before
	public void setUp() throws Exception {
		user = server.accounts.user("eve@example.org");
		user.progress.clear();
		user.bookmarks.clear();
		// The account id and a fresh sign-in token are set before sync is enabled, so the first
		// sync already goes out as this user.
		SyncManager.getAccount().userId.set(user.id);
		SyncManager.getAccount().oauthToken.set(server.accounts.signIn("eve@example.org", "secret1"));
		SyncManager.getAccount().syncReadingProgress.set(true);
		SyncManager.getAccount().syncBookmarks.set(true);
		// Item 101 lies on the shelf, as its download left it.
		file = EpubMaker.write(new File(StoragePaths.getBooksDir(), "3book101.epub"), "The River and the Mill", "Mina Hale", "en");
		// Store id 101 and version "3" match the extras read() passes, so the reader sees the
		// opened file as this stored item.
		Books.put(file, 101, "3");
	}

	/** Opens item 101 in the reader, as the shelf does, and waits until it is paged. */
	private ActivityController<ReadingActivity> read() throws Exception {
		Intent intent = new Intent(app, ReadingActivity.class).putExtra("BookPath", file.getPath())
				.putExtra("StoreId", 101L).putExtra("BookVersion", "3");
		// setup() runs create, start and resume; the controller is returned so the tests can pause
		// and resume it later.
		ActivityController<ReadingActivity> screen = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
		AndroidHost.waitFor(() -> AppEnvironment.instance.isReady());
		return screen;
	}

	/** Turns the reader to the page that holds the paragraph. */
	private static void turnTo(ReadingActivity activity, int paragraph) throws Exception {
		// findPageIndex maps the start of the paragraph to the page that holds it.
		int page = PagerManager.getInstance().findPageIndex(new PagePosition(paragraph, 0, 0));
		((BookWidget) activity.findViewById(R.id.book_widget)).setCurrentItem(page, false);
		// The turn is applied asynchronously, so the test waits until the environment reports that
		// page as current.
		AndroidHost.waitFor(() -> AppEnvironment.instance.getCurrentPage() == page);
	}

	@Test
	public void progressIsSentOnLeavingAndOfferedAsAJumpOnReturn() throws Exception {
		ActivityController<ReadingActivity> screen = read();
		turnTo(screen.get(), 7);
		// Pausing the screen is what sends the progress; the wait below covers the upload
		// finishing in the background.
		screen.pause();
		AndroidHost.waitFor(() -> user.progress.containsKey(101L));
		// The cover is chapter 0, so The Hill (from paragraph 7) is chapter 2.
		assertArrayEquals(new int[]{2, 0}, user.progress.get(101L));

		// Read on elsewhere: chapter 3, Photos (paragraph 12).
		server.accounts.putProgress(user, 101, 3, 0);
		// Resuming fetches the server's progress; turning to page 0 makes it differ from the place
		// now shown.
		screen.resume();
		turnTo(screen.get(), 0);
		// The sync control offers the server's place as a popup, which appears asynchronously.
		screen.get().findViewById(R.id.book_bookbars_sync).performClick();
		AndroidHost.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow offer = shadowOf(app).getLatestPopupWindow();
		// The offer names the chapter the server points at.
		assertEquals("Photos", ((TextView) offer.getContentView().findViewById(R.id.page_jump_title)).getText().toString());
		// Accepting the offer jumps to the page of paragraph 12, where that chapter starts.
		offer.getContentView().findViewById(R.id.jump_to_page_ok).performClick();
		int photos = PagerManager.getInstance().findPageIndex(new PagePosition(12, 0, 0));
		AndroidHost.waitFor(() -> AppEnvironment.instance.getCurrentPage() == photos);
	}

	@Test
	public void bookmarksAreSentAndTheServersAreMergedBack() throws Exception {
		ActivityController<ReadingActivity> screen = read();
		// The page holding paragraph 8 starts at paragraph 7, the first paragraph of chapter 2, so
		// the mark is sent with offset 0.
		turnTo(screen.get(), 8);
		// Bookmark the page from the bookmark popup.
		screen.get().findViewById(R.id.callback_collect).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.book_bookbars_popup_refresh).performClick();
		screen.pause();
		// Pausing sends the new mark; the wait ends once the server holds exactly one.
		AndroidHost.waitFor(() -> server.accounts.bookmarks(user, 101).length() == 1);
		JSONObject sent = server.accounts.bookmarks(user, 101).getJSONObject(0);
		assertEquals(2, sent.getInt("chapter_index"));
		assertEquals(0, sent.getInt("start_offset_in_chapter"));
		// The date is sent as text ending in " UTC".
		assertTrue(sent.getString("date_added").endsWith(" UTC"));

		// Another device removed that mark and set one in the second paragraph of Photos.
		server.accounts.putBookmarks(user, new JSONArray().put(new JSONObject(sent.toString()).put("deleted", true)
				.put("counter", sent.getInt("counter") + 1).put("date_added", "9 Dec 2026 10:00:00 GMT"))
				.put(new JSONObject(sent.toString()).put("chapter_index", 3).put("start_offset_in_chapter", 1)
						.put("hashkey", "0000000000aa").put("date_added", "9 Dec 2026 10:00:00 GMT")));
		// The server now holds the sent mark as deleted with its counter raised by one, and a
		// second mark with its own hashkey in chapter 3 at offset 1.
		screen.resume();
		// A tap on the page's right side turns it, and a turn syncs.
		screen.get().engine.runAction("nextPage");
		long book = screen.get().engine.currentBook.book.getId();
		// Both marks are expected locally: the new one added, the old one kept.
		AndroidHost.waitFor(() -> Note.getNotesForBook(book).size() == 2);
		Note kept = null;
		Note merged = null;
		// getNotesForBook returns a raw list, hence the cast; any mark not in chapter 3 is the one
		// sent earlier.
		for (Note note : (List<Note>) Note.getNotesForBook(book))
			if (note.getChapter() == 3)
				merged = note;
			else
				kept = note;
		// Chapter 3 starts at paragraph 12, so offset 1 in it resolves to paragraph 12 + 1 = 13.
		assertEquals(13, merged.getParagraphIndex());
		assertEquals(1, merged.getChapterOffset());
		// The deletion from the server wins, but the note stays stored with its deleted flag and
		// its paragraph 7.
		assertTrue(kept.isDeleted());
		assertEquals(7, kept.getParagraphIndex());
	}
}
