/*
 * Robolectric tests of the launcher activity. launch builds TangchaActivity from the package's
 * launch intent, sets whether it is the task root, and then runs the full setup. As task root it
 * must finish, start the shelf and UpdateService, and set an hourly alarm for UpdateService. When
 * not root and MessageHelper holds a live activity, it must bring that activity back with
 * CLEAR_TOP. setUp resets static state that would otherwise carry over from one test to the next.
 */
package tc.tangcha.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.activity.SettingActivity;
import tc.tangcha.book.receiver.TangchaReceiver;
import tc.tangcha.book.service.UpdateService;
import tc.tangcha.library.android.click.MessageHelper;

@RunWith(RobolectricTestRunner.class)
public class TangchaActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared so each test starts with no alarm set and no live activity recorded.
		TangchaReceiver.alarmScheduled = false;
		MessageHelper.setActivity(null);
	}

	private TangchaActivity launch(boolean taskRoot) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<TangchaActivity> controller = Robolectric.buildActivity(TangchaActivity.class, intent);
		// Set on the shadow before setup, so the value is already in place while the activity is
		// created.
		shadowOf(controller.get()).setIsTaskRoot(taskRoot);
		return controller.setup().get();
	}

	@Test
	public void launcherOpensTheShelfStartsTheUpdateCheckAndSetsTheHourlyAlarm() {
		TangchaActivity activity = launch(true);

		// getNextStartedActivity and getNextStartedService each remove the oldest recorded start,
		// so each assertion checks the first start of its kind.
		assertTrue(activity.isFinishing());
		assertEquals(BooksAndStoreActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(UpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The alarm is read only after the main looper has run its pending work.
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		assertEquals(UpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void launcherReturnsToTheLiveActivity() {
		// Built but never set up: it only has to exist as the activity MessageHelper holds.
		Activity live = Robolectric.buildActivity(SettingActivity.class).get();
		MessageHelper.setActivity(live);

		launch(false);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// assertEquals on the whole flags value requires FLAG_ACTIVITY_CLEAR_TOP and no other
		// flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
	}
}
