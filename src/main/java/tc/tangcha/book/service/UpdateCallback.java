/*
 * Rate-limited by a time stamp kept in the private "UpdateService" preferences; once the window
 * has passed it records the new time, builds an auto-cancelling notification that opens
 * BooksAndStoreActivity, and then wakes UpdateService.onHandleIntent, which waits up to 5 seconds
 * on LOCK.
 */
package tc.tangcha.book.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.model.book.Book;
import tc.tangcha.sync.callbacks.BookSelectionListener;

/**
 * Shows an update notification for the first received book, at most
 * once every 12 hours.
 */
final class UpdateCallback 
            implements BookSelectionListener {
    final UpdateService service;

    UpdateCallback(UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public final void onBooksSelected(List books) {
		SharedPreferences prefs = service.getSharedPreferences(
				"UpdateService", Context.MODE_PRIVATE);
		// The default of 0 makes the first call pass the 43,200,000 ms check, since the difference
		// is then the whole current time.
		long timeStamp = prefs.getLong("time_stamp", 0L);
		long currentStamp = System.currentTimeMillis();

		/** Wait at least 12 hours before next notification */
		if ((currentStamp - timeStamp) >= (12 * 60 * 60 * 1000)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("time_stamp", currentStamp);
			// Stored before the notification is built, so a failure further on still holds off the
			// next one for 12 hours.
			editor.commit();

			// books.get(0) needs a non-empty list; the title is filled into the format string
			// resource.
			String tickerText = String.format(service
					.getString(R.string.notification_update_available), 
					((Book) books.get(0)).getTitle());
			final NotificationManager notificationManager = (NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final Notification notification = new Notification();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.tickerText = tickerText;
			notification.icon = R.drawable.alert_warning;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent = new Intent(service, BooksAndStoreActivity.class);
			notificationIntent.putExtra("StoreView", 0);

			PendingIntent pendingIntent = PendingIntent.getActivity(service, 1, notificationIntent, 0);
			notification.setLatestEventInfo(service,
					service.getString(R.string.app_name),
					tickerText, pendingIntent);

			notificationManager.notify(6532, notification);
			
			// Wake the waiting service thread
			synchronized (UpdateService.LOCK) {
				// Only reached when a notification was posted; otherwise the 5-second wait in
				// onHandleIntent runs out on its own.
				UpdateService.LOCK.notifyAll();
			}
		}
    }
}
