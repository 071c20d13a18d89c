/*
 * Applies the night-mode switch. It closes the popup, stores colorProfile 1 when checked and 0
 * otherwise, sets the activity's night mode, and posts a RefreshRunnable to redraw the reader.
 */
package tc.tangcha.book.activity;

import android.widget.CompoundButton;

import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.sync.callbacks.SyncManager;

final class NightModeListener implements CompoundButton.OnCheckedChangeListener {
        final ReadingActivity activity;
        final TipPopup dialog;

        NightModeListener(ReadingActivity activity, TipPopup dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            dialog.dismiss();
            if (isChecked)
                SyncManager.getAccount().colorProfile.set(1);
            else
                SyncManager.getAccount().colorProfile.set(0);

            ReadingActivity.setNightMode(activity, isChecked);
            // Posted rather than run inline, so the bitmap recycling and reader refresh run after
            // this callback returns.
            activity.handler.post(new RefreshRunnable(this));
        }
    }
