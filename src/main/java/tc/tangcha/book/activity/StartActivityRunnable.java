/*
 * Starts the given activity when run, with no transition animation because both animation ids are
 * 0; wrapping the start this way lets it be posted to a handler.
 */
package tc.tangcha.book.activity;

import android.content.Intent;

final class StartActivityRunnable implements Runnable {
        final ReadingActivity activity;
        final Intent intent;

        StartActivityRunnable(ReadingActivity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public final void run() {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
}
