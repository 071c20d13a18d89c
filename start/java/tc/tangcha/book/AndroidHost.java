/*
 * Drives app components where Robolectric leaves it to the caller. prepare mounts storage, sends a
 * battery broadcast, resets static caches and settings, installs a media-info provider, and
 * creates the download service so that binds to it get its binder. Services are kept by class name
 * in a static map, so each service has one controller that later starts reuse until a stop
 * destroys it. launch and start build activities and then run the services they started, and
 * waitFor drains the main looper until a condition holds.
 */
package tc.tangcha.book;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.Note;
import tc.tangcha.util.ScreenUtils;

/**
 * Stand-in for the part of Android that Robolectric leaves to the caller: the activities and
 * services the app starts are created and run, and a bind to the app's download service hands over
 * the binder of the one running instance.
 */
public final class AndroidHost {

	/**
	 * Keyed by service class name; prepare clears it and a stop removes an entry.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AndroidHost() {
	}

	/**
	 * A device with its shared storage mounted, whose download service answers binds, and whose book
	 * and note caches are made anew from this application's store (Robolectric keeps statics between
	 * tests).
	 */
	public static void prepare(Application app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A device always holds the battery's sticky broadcast (the reader's bars show it).
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		// Nulling these statics makes the next getInstance build from this application.
		ReflectionHelpers.setStaticField(BookCache.class, "instance", null);
		ReflectionHelpers.setStaticField(Note.class, "noteCache", null);
		// The screen's density, and the reading settings' defaults in pixels, are this test's.
		ReflectionHelpers.setStaticField(ScreenUtils.class, "cachedDensityDpi", -1);
		ReflectionHelpers.setStaticField(SettingsHolder.class, "instance", null);
		// wavInfo gives the player each file's duration.
		ShadowMediaPlayer.setMediaInfoProvider(AndroidHost::wavInfo);
		// The map is cleared before the download service is created, so a controller from an
		// earlier test's application is never reused.
		services.clear();
		ComponentName name = new ComponentName(app, DownloadService.class);
		Service download = service(new Intent().setComponent(name)).get();
		// The binder returned by onBind(null) answers every bind to this component name.
		shadowOf(app).setComponentNameAndServiceForBindService(name, download.onBind(null));
	}

	static ServiceController<? extends Service> service(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				// create runs only onCreate; runStartedServices sends the start command later.
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(name, e);
			}
			services.put(name, controller);
		}
		return controller;
	}

	/**
	 * The media player plays a WAV file for as long as its header says (data size at byte 40, byte
	 * rate at 28), as a device's player would; a file it cannot read it does not know.
	 */
	static ShadowMediaPlayer.MediaInfo wavInfo(DataSource source) {
		try (RandomAccessFile file = new RandomAccessFile((String) ReflectionHelpers.getField(source, "dataSource"), "r")) {
			byte[] header = new byte[44];
			file.readFully(header);
			java.nio.ByteBuffer fields = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			// Duration in ms is the data size times 1000 divided by the byte rate, computed in
			// long so the product does not overflow; for example, 35280 bytes at 88200 bytes per
			// second gives 400 ms.
			return new ShadowMediaPlayer.MediaInfo((int) (fields.getInt(40) * 1000L / fields.getInt(28)), 0);
		} catch (IOException e) {
			// Also reached for a file shorter than the 44-byte header, because readFully then
			// throws an EOFException.
			return null;
		}
	}

	/** Runs the services the app started since the last call, and ends those it stopped, as Android would. */
	public static void runStartedServices(Application app) {
		// Started intents are taken in order, and each gets startCommand with flags 0 and start id
		// 1, creating the service first if it isn't running yet.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("Start: service " + intent.getComponent().getShortClassName());
			service(intent).withIntent(intent).startCommand(0, 1);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			// A stop for a service that was never started here finds no controller and is ignored.
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		// Work the services posted runs before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the activity an intent names, then runs what it started. */
	public static Activity launch(Application app, Intent intent) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(intent.toString(), e);
		}
		System.out.println("Start: " + type.getSimpleName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		runStartedServices(app);
		return activity;
	}

	/** Runs the main looper until done holds (answers from the server arrive there); fails after 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 10 s from System.nanoTime. The condition is tested first, then the main
		// looper is drained, then the loop sleeps 10 ms.
		for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the app from its launcher intent and follows each activity it starts; returns the last. */
	public static Activity start(Application app) {
		prepare(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Each activity that the previous one started is launched in turn until none is pending,
		// and screen stays null only when the package has no launch intent.
		while (intent != null) {
			screen = launch(app, intent);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return screen;
	}
}
