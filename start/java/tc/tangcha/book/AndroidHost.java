package tc.tangcha.book;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import tc.tangcha.book.service.DownloadService;

/**
 * Stand-in for the part of Android that Robolectric leaves to the caller: the activities and
 * services the app starts are created and run, and a bind to the app's download service hands over
 * the binder of the one running instance.
 */
public final class AndroidHost {

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AndroidHost() {
	}

	public static void prepare(Application app) {
		services.clear();
		ComponentName name = new ComponentName(app, DownloadService.class);
		Service download = service(new Intent().setComponent(name)).get();
		shadowOf(app).setComponentNameAndServiceForBindService(name, download.onBind(null));
	}

	static ServiceController<? extends Service> service(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(name, e);
			}
			services.put(name, controller);
		}
		return controller;
	}

	/** Runs the services the app started since the last call, as Android would. */
	public static void runStartedServices(Application app) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("Start: service " + intent.getComponent().getShortClassName());
			service(intent).withIntent(intent).startCommand(0, 1);
		}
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

	/** Starts the app from its launcher intent and follows each activity it starts; returns the last. */
	public static Activity start(Application app) {
		prepare(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = launch(app, intent);
			intent = shadowOf(app).getNextStartedActivity();
		}
		return screen;
	}
}
