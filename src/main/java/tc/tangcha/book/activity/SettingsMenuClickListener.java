/*
 * Tap handler that hands the clicked view to ReadingActivity.showSettingsMenu and keeps no state
 * of its own.
 */
package tc.tangcha.book.activity;

import android.view.View;

/**
 * Opens the settings menu, passing the tapped view.
 */
final class SettingsMenuClickListener implements View.OnClickListener {
		final ReadingActivity activity;

		SettingsMenuClickListener(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			activity.showSettingsMenu(v);
		}
	}
