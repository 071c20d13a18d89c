/*
 * Robolectric tests of a queued shelf download driven through the progress pie in the first grid
 * cell of BooksAndStoreActivity, plus two tests of HttpDownloadTask on its own. Each shelf test
 * queues a stopped BookItem for item 101 in DownloadManager, launches the activity, waits for its
 * DownloadService and then taps. The finished download must replace the queue entry with a Book
 * whose file matches the catalogue bytes. Small loopback HttpServer instances answer where a test
 * needs a response that stalls, ends short or ignores Range.
 */
package tc.tangcha.book.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.GridView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.library.android.download.HttpDownloadTask;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.book.DownloadStatus;
import tc.tangcha.util.StoragePaths;

/** J6: a download on the shelf runs from its progress pie, pauses, resumes with Range and ends as a book. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		Books.reset();
		Books.signIn(server);
	}

	/**
	 * Reads the file the test catalogue holds for item 101; it is both the expected content of a
	 * finished book and the source the local servers cut their answers from.
	 */
	private static byte[] serverBytes() throws IOException {
		return Files.readAllBytes(server.catalogue.item(101).file.toPath());
	}

	/** The shelf showing the queue entry the store leaves for item 101, stopped. */
	private GridView shelfWithStoppedDownload(BookItem item) throws Exception {
		// The status is set before the item is queued, so the shelf binds it as a stopped download
		// from its first draw.
		item.setStatus(DownloadStatus.STOPPED);
		DownloadManager.getInstance().addTask(item);
		BooksAndStoreActivity activity = (BooksAndStoreActivity) AndroidHost.launch(app,
				new Intent(app, BooksAndStoreActivity.class));
		// Taps go through the bound DownloadService, so the grid is only handed back once the
		// activity has it.
		AndroidHost.waitFor(() -> activity.getDownloadService() != null);
		return (GridView) activity.findViewById(R.id.book_grid);
	}

	private static void tapPie(GridView grid) {
		// Cell 0 is the only entry on the shelf, the queued item.
		grid.getChildAt(0).findViewById(R.id.book_progress).performClick();
	}

	private static void assertBookOnShelf(GridView grid) throws Exception {
		// Waits until the first adapter entry is a Book rather than the queued BookItem, because
		// the download finishes on another thread.
		AndroidHost.waitFor(() -> grid.getAdapter().getItem(0) instanceof Book);
		Book book = (Book) grid.getAdapter().getItem(0);
		// A count of one shows that the book replaced the download entry instead of sitting beside
		// it.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("The River and the Mill", book.getTitle());
		assertEquals("3", book.getSourceKey());
		assertArrayEquals(serverBytes(), Files.readAllBytes(new File(book.getPath()).toPath()));
		assertFalse(DownloadManager.getInstance().containsTask(101));
	}

	/** A file server that answers a Range request with part and then waits for done. */
	private static HttpServer serving(byte[] part, int length, CountDownLatch done) throws IOException {
		// Port 0 lets the system pick a free port; url() reads it back from the bound address.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/book101.epub", call -> {
			boolean range = call.getRequestHeaders().containsKey("Range");
			// A ranged request gets 206 with a response length of 0, which HttpServer sends
			// chunked, so only the part bytes arrive and no total is declared; a plain request
			// gets 200 with length bytes.
			call.sendResponseHeaders(range ? 206 : 200, range ? 0 : length);
			call.getResponseBody().write(range ? part : new byte[length]);
			call.getResponseBody().flush();
			try {
				// A ranged answer stays open until done is counted down or ten seconds pass, which
				// keeps the download mid-stream; a plain answer closes at once.
				done.await(range ? 10 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			call.close();
		});
		http.start();
		return http;
	}

	private static URL url(HttpServer http) throws IOException {
		return new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/book101.epub");
	}

	@Test
	public void tapOnAStoppedDownloadFetchesItWithProgressIntoABook() throws Exception {
		BookItem item = new BookItem(101, 0, "3", "1.0", "The River and the Mill", "Mina Hale", null, "Stories", 5000);
		GridView grid = shelfWithStoppedDownload(item);

		tapPie(grid);

		// The tap marks the item pending at once, before any bytes move.
		assertEquals(DownloadStatus.PENDING, item.getStatus());
		AndroidHost.waitFor(() -> item.getStatus() == DownloadStatus.DOWNLOADING && item.getProgress() == 100);
		assertBookOnShelf(grid);
	}

	@Test
	public void tapPausesARunningDownloadAndTheNextTapResumesItWithRange() throws Exception {
		byte[] whole = serverBytes();
		CountDownLatch hold = new CountDownLatch(1);
		// The slow server sends the first 2000 bytes of the real file to a ranged request and then
		// holds the connection.
		HttpServer slow = serving(Arrays.copyOf(whole, 2000), whole.length, hold);
		BookItem item = new BookItem(101, 0, "3", "1.0", "The River and the Mill", "Mina Hale", null, "Stories", 5000);
		GridView grid = shelfWithStoppedDownload(item);
		DownloadService service = ((BooksAndStoreActivity) grid.getContext()).getDownloadService();
		// A task for the slow server is put in the service's downloader under id 101, and the
		// notifier links its progress to the queued item on the shelf.
		DownloadTask task = service.getDownloader().createTask(101, "3", url(slow).toString(), new HashMap(),
				StoragePaths.getBooksDir());
		task.addObserver(new DownloadNotifier(service));
		// Progress above zero means the first bytes arrived while the server still holds the
		// stream, so the tap below lands on a running download.
		AndroidHost.waitFor(() -> item.getStatus() == DownloadStatus.DOWNLOADING && item.getProgress() > 0);

		tapPie(grid);

		// The pause shows in three places: the task's state, the item's status, and the
		// downloader, which drops id 101.
		assertEquals(1, task.getState());
		assertEquals(DownloadStatus.STOPPED, item.getStatus());
		assertNull(service.getDownloader().getTask(101));
		// The held handler is released before the server stops, so its open exchange ends instead
		// of waiting out the ten-second hold.
		hold.countDown();
		slow.stop(1);
		// The partial file is named from source key 3 and the last path segment; its 2000 bytes
		// are where the second tap must resume from.
		assertEquals(2000, new File(StoragePaths.getBooksDir(), "3book101.epub").length());
		tapPie(grid);
		assertBookOnShelf(grid);
	}

	@Test
	public void aStreamThatEndsBeforeItsLengthIsAnErrorNotAComplete() throws Exception {
		// A latch already at zero makes the handler close right after the 40 bytes.
		HttpServer cut = serving(new byte[40], 100, new CountDownLatch(0));
		HttpDownloadTask task = new HttpDownloadTask(9, "1", url(cut), new HashMap(), StoragePaths.getBooksDir());
		// Polls every 10 ms while the state is still 0, for at most 500 rounds, about five
		// seconds.
		for (int i = 0; i < 500 && task.getState() == 0; i++) {
			Thread.sleep(10);
		}
		cut.stop(0);

		// The short body ends in state 4 and keeps the 40 bytes already written.
		assertEquals(4, task.getState());
		assertEquals(40, new File(StoragePaths.getBooksDir(), "1book101.epub").length());
	}

	@Test
	public void aServerThatIgnoresTheRangeOfAResumeGivesTheWholeFileOnce() throws Exception {
		byte[] whole = serverBytes();
		// This server answers every request with 200 and the whole file, whatever Range asks for.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/book101.epub", call -> {
			call.sendResponseHeaders(200, whole.length);
			call.getResponseBody().write(whole);
			call.close();
		});
		plain.start();
		File file = new File(StoragePaths.getBooksDir(), "1book101.epub");
		// A 300-byte head already on disk makes the task resume with a Range request.
		Files.write(file.toPath(), Arrays.copyOf(whole, 300));
		HttpDownloadTask task = new HttpDownloadTask(9, "1", url(plain), new HashMap(), StoragePaths.getBooksDir());
		for (int i = 0; i < 500 && task.getState() == 0; i++) {
			Thread.sleep(10);
		}
		plain.stop(0);

		assertEquals(2, task.getState());
		assertEquals(100f, task.getProgress(), 0f);
		// Equal content shows that the full answer replaced the head once; appending it would
		// leave 300 plus the whole length in bytes.
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
	}
}
