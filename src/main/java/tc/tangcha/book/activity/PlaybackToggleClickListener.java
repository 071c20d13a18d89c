/*
 * Handles a playback toggle tap: if playback is available, it dismisses the popup, shows on the
 * icon and label the state the toggle will produce, updates the bars, and posts a
 * TogglePlaybackRunnable that performs the toggle 300 ms later on the activity's handler.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;

final class PlaybackToggleClickListener implements View.OnClickListener {

    final ReadingActivity activity;

    final TipPopup popup;

    final ImageView icon;

    final TextView label;

    PlaybackToggleClickListener(ReadingActivity activity, TipPopup popup, ImageView icon, TextView label) {
        this.activity = activity;
        this.popup = popup;
        this.icon = icon;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
		// When playback is unavailable the tap is ignored and the popup stays open.
		if (tc.tangcha.book.store.PlaybackUtils.isPlaybackAvailable(activity.engine)) {
            popup.dismiss();

			// Icon and label show the state after the toggle
			boolean playing = (activity.engine == null || !activity.engine.isPlaying());
            // A playing engine gives level 0 and the speech label here, the reverse of its current
            // state.
            icon.setImageLevel(playing ? 1 : 0);

			label.setText((playing ? R.string.label_pause : R.string.label_speech));

			activity.updateBars(1);
            activity.handler.postDelayed(new TogglePlaybackRunnable(this), 300);
        }
    }
}
