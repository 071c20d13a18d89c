/*
 * Test helpers that put EPUB books on the device through the program's own path, rewrite a book's
 * zip entries, sign the app in against a test BookServer, and draw an activity's window to a PNG.
 * put writes a book with EpubMaker, opens it with Book.open and hands it to BookCache. It then
 * polls the DataStore, so callers get the book only once getBookById(storeId) finds it. reset
 * clears files and the BookCache singleton between tests.
 */
package tc.tangcha.book;

import static org.robolectric.Shadows.shadowOf;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.DataStore;
import tc.tangcha.server.BookServer;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.util.StoragePaths;

/** Test books put on the device as the program does (Book.open, BookCache), and the signed-in state. */
public final class Books {

	private Books() {
	}

	/**
	 * Empties the app's shared-storage folder, which the tests of one run share, and forgets the
	 * store the book cache met first (each test's application has a new one).
	 */
	public static void reset() throws Exception {
		// Deletes the parent of the books folder, so the books folder and everything beside it go.
		delete(new File(StoragePaths.getBooksDir()).getParentFile());
		// With the static cleared, the next BookCache.getInstance builds a cache for the current
		// test's store.
		ReflectionHelpers.setStaticField(BookCache.class, "instance", null);
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or a missing path, so the loop is skipped and
		// only the file itself is deleted.
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Writes a book into the books folder, opens it onto the shelf and waits until it is stored. */
	public static Book put(String title, long storeId, String version) throws Exception {
		// The file name puts the version before the title: version "1" and title "Valley" give
		// 1Valley.epub. Author and locale are fixed.
		return put(EpubMaker.write(new File(StoragePaths.getBooksDir(), version + title + ".epub"), title,
				"Ann Lee", "en"), storeId, version);
	}

	/** Opens a book file onto the shelf and waits until it is stored. */
	public static Book put(File file, long storeId, String version) throws Exception {
		Book book = Book.open(CacheFile.fromPath(file.getPath()), storeId, version);
		BookCache.getInstance().addBook(book);
		AndroidHost.waitFor(() -> DataStore.getInstance().getBookById(storeId) != null);
		return book;
	}

	/** A copy of the book, named name beside it, with each entry's text given by edit(entry name, text). */
	public static File edited(File book, String name, BiFunction<String, String, String> edit) throws IOException {
		File copy = new File(book.getParent(), name);
		try (ZipFile in = new ZipFile(book); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				// Only the name is copied into the new entry, so method and times take
				// ZipOutputStream's defaults. An edit that returns its text unchanged leaves that
				// entry's bytes as they were.
				out.putNextEntry(new ZipEntry(entry.getName()));
				// Latin-1 turns each byte into one char and back, so images and UTF-8 text pass unchanged.
				out.write(edit.apply(entry.getName(), new String(in.getInputStream(entry).readAllBytes(), ISO_8859_1)).getBytes(ISO_8859_1));
			}
		}
		return copy;
	}

	/** Signs the app in as a user of the server, as a successful sign-in leaves it. */
	public static void signIn(BookServer server) throws Exception {
		// The account is created and signed in on the server side; the token and user id are then
		// set directly on the app's ProfileSettings, with no sign-in request from the app.
		server.accounts.register("ann@example.org", "secret1", "ann", "Ann Lee", null);
		ProfileSettings account = SyncManager.getAccount();
		account.oauthToken.set(server.accounts.signIn("ann@example.org", "secret1"));
		account.userId.set(server.accounts.user("ann@example.org").id);
	}

	/** Draws the activity's window (a second time when its animations have ended) into target/screens/name.png (native graphics). */
	public static File png(Activity activity, String name) throws Exception {
		// Idles the main looper first, so posted layout work has run; the decor view must have a
		// non-zero size, or createBitmap throws.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 2; frame++) {
			// The host has no surface, so the drawing time that view animations follow is set here.
			Object info = ReflectionHelpers.getField(root, "mAttachInfo");
			ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
			// Advancing the looper one second lets running animations finish before the second
			// draw, which paints over the first in the same bitmap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The path is relative to the working directory; mkdirs creates target/screens when it is
		// missing. PNG is lossless, so the quality value 100 has no effect.
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
