/*
 * Posts a system notification for each message in a JSON array whose date window includes the
 * current time. Each notification opens BooksAndStoreActivity and is keyed by the message id, so a
 * later message with the same id replaces the earlier one.
 */
package tc.tangcha.sync.callbacks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.sync.api.ApiResponseHandler;

final class NotificationCallback extends ApiResponseHandler {

    final Context callerContext;

    NotificationCallback(Context context, Context callerContext) {
        super(context, null);
        this.callerContext = callerContext;
    }

    @Override
    public final void onSuccess(JSONArray array) {
        try {
            // Dates carry only a day, so each parses to midnight in the device's default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < array.length(); i++) {
                JSONObject msg = array.getJSONObject(i);

                int id = msg.getInt("id");
                String title = msg.getString("title");
                String text = msg.getString("content");
                String overdue_at = msg.getString("overdue_at");
                String available_at = msg.getString("available_at");
                String message_type = msg.getString("message_type");
                if (overdue_at != null) {
                    // A date that fails to parse skips the window check, so the message is still
                    // posted.
                    try {
                        Date overdueDate = dateFormat.parse(overdue_at);
                        Date availableDate = dateFormat.parse(available_at);
                        Date currentDate = new Date();
                        // A message shows only while available_at is at or before now and now is
                        // before overdue_at; with both on the current day, now is at or past
                        // overdue_at's midnight, so it is skipped.
                        if (currentDate.compareTo(overdueDate) >= 0
                                || currentDate.compareTo(availableDate) < 0) continue;
                    } catch (ParseException pe) {
                    }
                }
                NotificationManager mNotificationManager = (NotificationManager) callerContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                notification.defaults = Notification.DEFAULT_LIGHTS;
                notification.tickerText = text;
                notification.icon = R.drawable.icon;
                notification.when = System.currentTimeMillis();
                // The notification only flashes the lights and clears itself when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Intent notificationIntent = new Intent(callerContext, BooksAndStoreActivity.class);
                // Request code 0 and flags 0 make every message share one PendingIntent for the
                // same activity.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity(callerContext, 0,
                        notificationIntent, 0);
                // A null title falls back to the app name.
                notification.setLatestEventInfo(callerContext, title == null ? callerContext
                        .getString(R.string.app_name) : title, text,
                        pendingNotificationIntent);
                mNotificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            // Any other exception ends the loop; notifications already posted remain.
            MessageHelper.showError(callerContext.getString(R.string.error));
        }
    }

}
