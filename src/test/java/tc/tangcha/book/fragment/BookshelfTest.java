/*
 * Robolectric tests of the shelf grid in BooksAndStoreActivity. They cover how books put through
 * Books and downloads queued in DownloadManager are listed with covers or the empty view, how a
 * tap opens ReadingActivity, and how edit mode deletes a book or cancels a download. They also
 * check that the activity lets go of its models, how the cover widgets draw, and that a long-press
 * drag reorders the shelf for good. The fixed 360 by 640 dp hdpi screen keeps all three test cells
 * laid out, and native graphics mode makes the bitmap checks draw real pixels. Tests launch
 * through AndroidHost or an ActivityController and idle the main looper so posted UI work runs
 * before asserting.
 */
package tc.tangcha.book.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.activity.ReadingActivity;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.book.widget.MaskImageView;
import tc.tangcha.book.widget.RoundImageView;
import tc.tangcha.book.widget.SectorProgressBar;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.DataStore;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.util.StoragePaths;

/** J2-J5: the shelf lists books and downloads, opens a book, deletes in edit mode, reorders by drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class BookshelfTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		// Each test starts from Books.reset(); none of them signs in.
		Books.reset();
	}

	private BooksAndStoreActivity open() {
		return (BooksAndStoreActivity) AndroidHost.launch(app, new Intent(app, BooksAndStoreActivity.class));
	}

	private static GridView grid(BooksAndStoreActivity activity) {
		return (GridView) activity.findViewById(R.id.book_grid);
	}

	private static String title(GridView grid, int row) {
		// Reads child views, so row is the position among the laid-out cells; all three test cells
		// fit on this screen.
		return ((TextView) grid.getChildAt(row).findViewById(R.id.book_title)).getText().toString();
	}

	/** A book whose package file names no shelf cover. */
	private static File withoutCover(String title) throws Exception {
		File file = EpubMaker.write(new File(StoragePaths.getBooksDir(), "1" + title + ".epub"), title, "Ann Lee", "en");
		// The whole file is read first because opening the FileOutputStream below truncates the
		// same file.
		byte[] bytes = Files.readAllBytes(file.toPath());
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// ISO-8859-1 maps each byte to one char and back, so binary entries pass through
				// the rewrite unchanged while the package text is searched.
				String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
				out.putNextEntry(new ZipEntry(entry.getName()));
				// Renaming the cover reference leaves the package naming no cover image.
				out.write(text.replace("my-cover-image", "no-cover").getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return file;
	}

	private static boolean coverShown(GridView grid, int row) {
		// The null check covers a cell that is not laid out yet, so the wait below can poll before
		// the grid fills.
		return grid.getChildAt(row) != null
				&& ((ImageView) grid.getChildAt(row).findViewById(R.id.book_cover)).getDrawable() != null;
	}

	@Test
	public void shelfShowsBooksAndDownloadsWithCoversOrTheEmptyView() throws Exception {
		ViewSwitcher switcher = (ViewSwitcher) open().findViewById(R.id.view_switcher);
		// With nothing on the shelf the switcher shows child 0, the empty view.
		assertEquals(0, switcher.getDisplayedChild());

		Books.put("River", 1, "2");
		Books.put(withoutCover("Plain"), 2, "1");
		// The download brings its cover from the server, so the three cells get their covers three
		// ways: from the book's package, made for the coverless book, or fetched.
		DownloadManager.getInstance().addTask(new BookItem(101, 0, "3", "1.0", "The River and the Mill",
				"Mina Hale", server.url() + "/covers/101.png", "Stories", 5000));
		BooksAndStoreActivity activity = open();
		GridView grid = grid(activity);
		// Covers load off the main thread; the wait ends only when every cell has a drawable.
		AndroidHost.waitFor(() -> coverShown(grid, 0) && coverShown(grid, 1) && coverShown(grid, 2));

		// Books or downloads switch the view to child 1, the grid; books come first and the
		// download lands in the last cell.
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
		assertEquals(3, grid.getChildCount());
		assertEquals("River", title(grid, 0));
		assertEquals("Story", ((TextView) grid.getChildAt(0).findViewById(R.id.book_notes)).getText().toString());
		assertEquals("The River and the Mill", title(grid, 2));
		// Only a download shows the progress pie.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.book_progress).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.book_progress).getVisibility());
		// Cover files are looked up by store id and version, 2 and "1" for the coverless book and
		// 1 and "2" for River; one pixel of each must match a fixed colour.
		Bitmap drawn = BitmapFactory.decodeFile(BitmapUtil.getCoverPath(2, "1", 0));
		Bitmap rendered = BitmapFactory.decodeFile(BitmapUtil.getCoverPath(1, "2", 0));
		assertEquals(0xff8a6d4b, drawn.getPixel(drawn.getWidth() / 2, 2));
		assertEquals(0xff3366cc, rendered.getPixel(rendered.getWidth() / 2, rendered.getHeight() / 2));
		Books.png(activity, "shelf");
	}

	@Test
	public void tapOnABookOpensTheReaderAfterTheZoom() throws Exception {
		// Store id 7 and version "2" must reach the reader as extras.
		Book book = Books.put("River", 7, "2");
		GridView grid = grid(open());

		grid.getChildAt(0).performClick();
		// Nothing starts on the click itself; the reader opens only after the zoom, which one
		// second of idling the main looper plays out.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(book.getPath(), intent.getStringExtra("BookPath"));
		assertEquals(7, intent.getLongExtra("StoreId", 0));
		assertEquals("2", intent.getStringExtra("BookVersion"));
	}

	private static void deleteFirstInEditMode(BooksAndStoreActivity activity, String message) {
		activity.findViewById(R.id.menu_edit).performClick();
		// Idling lets the cells rebind with their edit-mode delete buttons before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		grid(activity).getChildAt(0).findViewById(R.id.book_index).performClick();
		// The confirmation dialog names the entry; confirming runs the delete, and a second of
		// idling lets it finish.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void editModeDeletesABookWithItsFileCoverAndRows() throws Exception {
		Book river = Books.put("River", 1, "2");
		Books.put("Hill", 2, "1");
		BooksAndStoreActivity activity = open();
		File cover = new File(BitmapUtil.getCoverPath(1, "2", 0));
		// Waiting for the cover file first means its absence afterwards proves the delete removed
		// it, not that it was never written.
		AndroidHost.waitFor(cover::exists);

		deleteFirstInEditMode(activity, "Delete 《River》 from the shelf?");

		// The book's file, cover and DataStore row all go, and the next book moves up to the first
		// cell.
		assertEquals(1, grid(activity).getAdapter().getCount());
		assertFalse(new File(river.getPath()).exists());
		assertFalse(cover.exists());
		assertNull(DataStore.getInstance().getBookById(1));
		assertEquals("Hill", title(grid(activity), 0));
	}

	@Test
	public void editModeCancelsADownload() throws Exception {
		DownloadManager.getInstance().addTask(new BookItem(101, 0, "3", "1.0", "Mill", "Mina Hale", null, "Stories", 5000));
		BooksAndStoreActivity activity = open();

		deleteFirstInEditMode(activity, "Delete 《Mill》 from the shelf?");

		// Cancelling the only entry empties the shelf and brings the empty view back.
		assertEquals(0, grid(activity).getAdapter().getCount());
		assertFalse(DownloadManager.getInstance().containsTask(101));
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.view_switcher)).getDisplayedChild());
	}

	@Test
	public void downloadsAddedOrRemovedElsewhereShowAndTheShelfLetsGoOfTheModelsWhenDestroyed() throws Exception {
		// An ActivityController drives the lifecycle step by step, so destruction can be checked
		// at the end.
		ActivityController<BooksAndStoreActivity> controller = Robolectric.buildActivity(BooksAndStoreActivity.class).setup();
		GridView grid = grid(controller.get());
		DownloadManager.getInstance().addTask(new BookItem(101, 0, "3", "1.0", "Mill", "Mina Hale", null, "Stories", 5000));
		// Queue changes reach the shelf through posted updates, so the looper is idled before each
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mill", title(grid, 0));
		DownloadManager.getInstance().removeTask(101);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewSwitcher) controller.get().findViewById(R.id.view_switcher)).getDisplayedChild());

		controller.pause().stop().destroy();
		// Both observable models drop to zero observers, so the destroyed activity stays
		// registered with neither.
		assertEquals(0, DownloadManager.getInstance().countObservers());
		assertEquals(0, BookCache.getInstance().countObservers());
	}

	/** Draws a view laid out at (50, 40) in its parent into a bitmap of its own size. */
	private static Bitmap drawn(View view) {
		// The view is 60 by 60 at an offset of 50 and 40; a widget that drew in parent coordinates
		// would land shifted or outside the bitmap.
		view.layout(50, 40, 110, 100);
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void coverWidgetsDrawInTheirOwnBoundsAndTheStatusOnThePie() {
		SectorProgressBar bar = new SectorProgressBar(app, null);
		bar.setPadding(10, 10, 10, 10);
		bar.setStatusDrawableResId(R.drawable.clickable_download_status_pending);
		Bitmap pie = drawn(bar);
		// Sums the positions of fully opaque pixels to find their centre.
		int opaque = 0, across = 0, down = 0;
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 60; y++)
				if (Color.alpha(pie.getPixel(x, y)) == 255) {
					opaque++;
					across += x;
					down += y;
				}
		// The centre of a 60-pixel square is (0 + 59) / 2 = 29.5, so a pie drawn in its own bounds
		// averages there within one pixel on both axes.
		assertEquals(29.5, (double) across / opaque, 1);
		assertEquals(29.5, (double) down / opaque, 1);

		MaskImageView mask = new MaskImageView(app, null);
		// When pressed, the mask lays a partly transparent overlay, alpha 80 at the centre.
		mask.setPressed(true);
		assertEquals(80, Color.alpha(drawn(mask).getPixel(30, 30)));
		RoundImageView round = new RoundImageView(app, null);
		// FIT_XY stretches the red drawable over the view, so the rounded image is red at its
		// centre.
		round.setScaleType(ImageView.ScaleType.FIT_XY);
		round.setImageDrawable(new ColorDrawable(Color.RED));
		assertEquals(Color.RED, drawn(round).getPixel(30, 30));
	}

	private static void touch(BooksAndStoreActivity activity, int action, View at, float across) {
		// Uses the view's screen position so the event reaches it through the decor view, at the
		// given fraction of its width and half its height.
		int[] place = new int[2];
		at.getLocationOnScreen(place);
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				action, place[0] + at.getWidth() * across, place[1] + at.getHeight() / 2f, 0));
	}

	@Test
	public void dragAndDropReordersTheShelfAndTheOrderSurvivesARestart() throws Exception {
		Books.put("A", 1, "1");
		Books.put("B", 2, "1");
		Books.put("C", 3, "1");
		ActivityController<BooksAndStoreActivity> controller = Robolectric.buildActivity(BooksAndStoreActivity.class).setup();
		GridView grid = grid(controller.get());

		// Pressing A and idling one second makes a long press, which starts the drag.
		touch(controller.get(), MotionEvent.ACTION_DOWN, grid.getChildAt(0), 0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Moving over B and then C at 0.7 of their width and releasing on C drops A after C: B C
		// A.
		touch(controller.get(), MotionEvent.ACTION_MOVE, grid.getChildAt(1), 0.7f);
		touch(controller.get(), MotionEvent.ACTION_MOVE, grid.getChildAt(2), 0.7f);
		touch(controller.get(), MotionEvent.ACTION_UP, grid.getChildAt(2), 0.7f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B C A", title(grid, 0) + " " + title(grid, 1) + " " + title(grid, 2));
		// A is now the third cell; dropping it at 0.2 of the middle cell's width, over C, puts it
		// before C: B A C.
		touch(controller.get(), MotionEvent.ACTION_DOWN, grid.getChildAt(2), 0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(controller.get(), MotionEvent.ACTION_UP, grid.getChildAt(1), 0.2f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("B A C", title(grid, 0) + " " + title(grid, 1) + " " + title(grid, 2));
		// After the activity is destroyed and Books.reset() runs, a new activity must still list B
		// A C, so the order was stored rather than kept by the destroyed one.
		controller.pause().stop().destroy();
		Books.reset();

		GridView again = grid(Robolectric.buildActivity(BooksAndStoreActivity.class).setup().get());
		assertEquals("B A C", title(again, 0) + " " + title(again, 1) + " " + title(again, 2));
	}
}
