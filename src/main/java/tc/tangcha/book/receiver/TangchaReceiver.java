/*
 * On any broadcast it receives, schedules an hourly, inexact repeating alarm that starts
 * UpdateService, guarded by a static flag so later broadcasts in the same process do nothing.
 */
package tc.tangcha.book.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import tc.tangcha.book.service.UpdateService;

public class TangchaReceiver extends BroadcastReceiver {

	/**
	 * Whether the update check alarm has been scheduled.
	 */
	public static boolean alarmScheduled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Schedules the hourly update check once.
		if (!TangchaReceiver.alarmScheduled) {
			TangchaReceiver.alarmScheduled = true;
			
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context,
					UpdateService.class), 0);
			// ELAPSED_REALTIME does not wake the device; the first run is one hour from now, then
			// roughly every hour after that.
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
					+ AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
		}
	}
}
