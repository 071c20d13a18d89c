/*
 * Robolectric tests of read-along playback. setUp writes a book with EpubMaker and copies it with
 * twoAudioFiles so that some clips use a second audio file. It then opens the book in
 * ReadingActivity and waits until the engine has the book and the environment is ready. Through a
 * ShadowMediaPlayer listener it keeps the latest MediaPlayer created. The tests press the play row
 * of the audio popup or send system events, and check playback through the engine, the player's
 * shadow state, notification 1 and the border colour given to a clip's first character.
 */
package tc.tangcha.book.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.R;
import tc.tangcha.book.service.PlaybackService;
import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.library.android.view.PageCache;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.CharBound;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.TextHyperlink;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioEntry;
import tc.tangcha.server.EpubMaker;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.StoragePaths;

/** J18: read-along from the reader's audio button, on a small screen where the second paragraph starts page 1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class ReadAlongTest {
	private Application app;
	private ReadingActivity screen;
	private ReaderView engine;
	private MediaPlayer player;

	/** The maker's book with its last clip (the second paragraph) moved into a second audio file. */
	private static File twoAudioFiles(File book) throws Exception {
		File out = new File(book.getParent(), "read-along.epub");
		try (ZipFile in = new ZipFile(book); ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				byte[] data = in.getInputStream(entry).readAllBytes();
				if (entry.getName().endsWith(".smil"))
					data = new String(data, UTF_8).replace("ch1.wav\" clipBegin=\"0:", "ch1b.wav\" clipBegin=\"0:").getBytes(UTF_8);
				zip.putNextEntry(new ZipEntry(entry.getName()));
				zip.write(data);
				// The audio entry is written again under the new name with the same bytes, so both
				// files hold the same sound.
				if (entry.getName().endsWith(".wav")) {
					zip.putNextEntry(new ZipEntry("OEBPS/audio/ch1b.wav"));
					zip.write(data);
				}
			}
		}
		return out;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare(app);
		// The field always holds the most recent player, so after the service prepares a new one,
		// checks read the new one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = player);
		File book = twoAudioFiles(EpubMaker.write(new File(StoragePaths.getBooksDir(), "valley.epub"), "The Valley", "Ann Lee", "en"));
		screen = (ReadingActivity) AndroidHost.launch(app, new Intent(app, ReadingActivity.class)
				.putExtra("BookPath", book.getPath()).putExtra("StoreId", 42L).putExtra("BookVersion", "1"));
		// The reader engine is the AppHolder instance, so tests can read its book, styles and play
		// state and send it actions.
		engine = (ReaderView) AppHolder.instance;
		AndroidHost.waitFor(() -> engine.currentBook != null && AppEnvironment.instance.isReady());
	}

	/** Ends the playback service, whose position thread would otherwise outlive the test. */
	@After
	public void tearDown() {
		app.stopService(new Intent(app, PlaybackService.class));
		AndroidHost.runStartedServices(app);
	}

	/** Waits, running the services the reader starts and stops, until done holds. */
	private void await(BooleanSupplier done) throws InterruptedException {
		// Each poll first runs the services started so far, so starts and stops sent by the reader
		// take effect while waiting.
		AndroidHost.waitFor(() -> {
			AndroidHost.runStartedServices(app);
			return done.getAsBoolean();
		});
	}

	/** Lets the player's clock run on. */
	private static void play(int millis) {
		// Advances the main looper's clock, which the shadow player's position follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the clip plays from its start, then plays on into it. */
	private void playInto(Audio clip) throws InterruptedException {
		// The position equals clip.start only just after a seek, before the clock moves; play(100)
		// then puts playback 100 ms into the clip.
		await(() -> player.isPlaying() && player.getCurrentPosition() == clip.start);
		play(100);
	}

	private Audio clip(int paragraph, int n) {
		// The paragraph key picks a TreeSet of entries, and n counts in its sorted order: clip(3,
		// 1) is the second entry for paragraph 3.
		return new ArrayList<>((TreeSet<AudioEntry>) engine.currentBook.audioIndex.spansByPage.get(paragraph)).get(n).second;
	}

	private boolean coloured(Audio clip) {
		// A clip counts as coloured when its span's first character, with no hyperlink, has the
		// styles' border colour.
		return engine.pageProvider.getTextColor(clip.getSpan().from, TextHyperlink.NONE) == engine.getStyles().borderColor;
	}

	/** The audio button opens the popup; its play/pause row toggles after the popup's 300 ms. */
	private void pressPlayRow() {
		View button = screen.findViewById(R.id.callback_audio);
		button.performClick();
		// The popup is reached through the button's click listener.
		TipPopup popup = ((PlaybackButtonClickListener) shadowOf(button).getOnClickListener()).popup;
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.audio_current).performClick();
		assertFalse(popup.isShowing());
		play(300);
	}

	/** The threads that broadcast the player's position. */
	private static long positionUpdaters() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().endsWith(".PositionUpdater"))).count();
	}

	/** Taps a word of the page shown. */
	private void tap(ContentItem word) {
		// Looks for the first character box on the shown page with the word's paragraph and
		// element. It taps 2 px inside its top-left corner, with down and up 50 ms apart, and
		// throws AssertionError when the word is not on that page.
		for (CharBound box : PageCache.getInstance().getPage(AppEnvironment.instance.getCurrentPage()).chars) {
			if (box.getParagraphIndex() == word.getParagraphIndex() && box.getElementIndex() == word.getElementIndex()) {
				View pages = screen.findViewById(R.id.book_widget);
				long t = SystemClock.uptimeMillis();
				pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.left + 2, box.top + 2, 0));
				pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.left + 2, box.top + 2, 0));
				return;
			}
		}
		throw new AssertionError("no word " + word);
	}

	@Test
	public void theAudioButtonPlaysTheClipsAndThePageFollowsTheColouredText() throws Exception {
		Audio first = clip(3, 0);
		Audio second = clip(3, 1);
		Audio third = clip(4, 0);
		// The third clip's text starts on page 1, so the page must turn when it plays.
		assertEquals(1, PagerManager.getInstance().findPageIndex(third.getSpan().from));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		pressPlayRow();
		await(() -> coloured(first));
		assertTrue(engine.isPlaying());
		assertNotNull(notifications.getNotification(1));
		// The player plays a copy of the clip taken out of the book.
		File copy = new File(StoragePaths.getCacheDir(), String.valueOf(first.file.getPath().hashCode()));
		assertArrayEquals(first.file.openStream().readAllBytes(), Files.readAllBytes(copy.toPath()));

		pressPlayRow();
		// Pausing clears the colouring and removes notification 1.
		await(() -> !engine.isPlaying() && !coloured(first));
		assertNull(notifications.getNotification(1));
		pressPlayRow();
		await(() -> engine.isPlaying() && coloured(first));

		// A tap on the first word of the second clip seeks there.
		tap(second.getSpan().from);
		playInto(second);
		await(() -> coloured(second) && !coloured(first));

		// The first file ends; the next clip, in the second file on the next page, follows.
		play(700);
		playInto(third);
		await(() -> coloured(third));
		// While the third clip plays, the reader shows page 1.
		assertEquals(1, AppEnvironment.instance.getCurrentPage());

		// At the end of the last clip the service stops and the colouring goes.
		play(300);
		// State END means the player was released after the last clip.
		await(() -> !coloured(third) && shadowOf(player).getState() == ShadowMediaPlayer.State.END);
		assertFalse(engine.isPlaying());
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void unpluggingHeadphonesOrACallPausesAndTheCallsEndResumes() throws Exception {
		Audio first = clip(3, 0);
		pressPlayRow();
		await(() -> coloured(first));

		// The noisy broadcast is the same event sent when headphones are unplugged; it must pause
		// playback and clear the colouring.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		await(() -> !engine.isPlaying() && !coloured(first));
		pressPlayRow();
		await(() -> engine.isPlaying() && coloured(first));

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> !engine.isPlaying() && !player.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		await(() -> engine.isPlaying() && player.isPlaying());
		// Each start prepared the player anew; one thread still reports the position.
		await(() -> positionUpdaters() == 1);

		// A seek that the position thread reports across goes on playing without starting again.
		long changes = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith(".CHANGE")).count();
		app.startService(new Intent(app, PlaybackService.class).setAction("tc.tangcha.book.playback.SEEK_TO")
				.putExtra("tc.tangcha.book.playback.SEEK_TO", first.start));
		AndroidHost.runStartedServices(app);
		Thread.sleep(700);
		play(100);
		assertEquals(changes, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().endsWith(".CHANGE")).count());
	}

	@Test
	public void thePlayRowStartsTheFirstClipOfThePageShownAndIsGreyWithoutOne() throws Exception {
		View button = screen.findViewById(R.id.callback_audio);
		PlaybackButtonClickListener popup = (PlaybackButtonClickListener) shadowOf(button).getOnClickListener();
		// Page 2 holds no clip start: the icon is drawn at alpha 0.4, and the play row then starts
		// no service.
		AppHolder.instance.runAction("goToPage", 2);
		button.performClick();
		assertEquals(0.4f, popup.icon.getAlpha(), 0);
		popup.popup.getContentView().findViewById(R.id.audio_current).performClick();
		play(300);
		assertNull(shadowOf(app).getNextStartedService());

		Audio third = clip(4, 0);
		AppHolder.instance.runAction("goToPage", 1);
		pressPlayRow();
		Intent play = shadowOf(app).getNextStartedService();
		// From page 1 the play row sends TOGGLE_PLAY with the third clip's file and a seek value.
		assertEquals("tc.tangcha.book.playback.TOGGLE_PLAY", play.getAction());
		assertEquals(third.file.getPath(), play.getStringExtra("tc.tangcha.book.playback.URI"));
		assertEquals(800, play.getIntExtra("tc.tangcha.book.playback.SEEK_TO", -1));
	}

	@Test
	public void aFinishedClipThatTheBookDoesNotHoldStopsThePlayback() throws Exception {
		pressPlayRow();
		await(() -> engine.isPlaying());
		// The path names a file inside other.epub, which this book does not hold, so the engine
		// must stop and the player must reach END.
		engine.runAction("handlePlaybackChanged", new File(StoragePaths.getBooksDir(), "other.epub/audio/ch1.wav").getPath());
		await(() -> !engine.isPlaying() && shadowOf(player).getState() == ShadowMediaPlayer.State.END);
	}
}
