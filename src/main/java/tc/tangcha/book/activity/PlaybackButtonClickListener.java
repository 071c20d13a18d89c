/*
 * On click, refreshes a playback control's icon and label from the reading engine, then shows a
 * tip popup anchored at the clicked view. A playing engine selects image level 1 and the pause
 * label, while a stopped or null engine selects level 0 and the speech label. When playback is
 * unavailable the icon dims to 0.4 alpha and the label takes the disabled colour; otherwise both
 * return to full.
 */
package tc.tangcha.book.activity;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;

final class PlaybackButtonClickListener implements View.OnClickListener {

    final ReadingActivity activity;

    final ImageView icon;

    final TextView label;

    final TipPopup popup;

    PlaybackButtonClickListener(ReadingActivity activity, ImageView icon, TextView label, TipPopup popup) {
        this.activity = activity;
        this.icon = icon;
        this.label = label;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
		boolean playing = (activity.engine != null && activity.engine.isPlaying());
        icon.setImageLevel(playing ? 1 : 0);

		label.setText((playing ? R.string.label_pause : R.string.label_speech));

		if (!tc.tangcha.book.store.PlaybackUtils.isPlaybackAvailable(activity.engine)) {
            // View.setAlpha(float) exists only from API 11, so on older versions the icon stays
            // undimmed and only the label colour shows the state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                icon.setAlpha(0.4F);
            }

			label.setTextColor(activity.getResources().getColor(R.color.controller_label_disabled));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                icon.setAlpha(1.0F);
            }

			label.setTextColor(activity.getResources().getColor(R.color.controller_label));
        }

        popup.showAtAnchor(view);
    }
}
