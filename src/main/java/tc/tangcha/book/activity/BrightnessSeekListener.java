/*
 * Applies the brightness seek bar to the current activity window as the user drags. The host comes
 * from AppContext.getActivity() on each change rather than from the stored ReadingActivity. The
 * touch start and stop callbacks do nothing.
 */
package tc.tangcha.book.activity;

import android.widget.SeekBar;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.app.AppContext;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
		final ReadingActivity activity;

		BrightnessSeekListener(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Values below 5 are raised to 5: progress 2 sends 5. Only user drags are forwarded,
			// and only when a host exists.
			progress = Math.max(progress, 5);

			if (fromUser) {
				ActivityHost host = AppContext.getActivity();
				if(host != null)
					host.setBrightness(progress);
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
