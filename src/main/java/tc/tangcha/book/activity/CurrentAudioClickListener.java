/*
 * On click, dismisses the tip popup and then asks the reading activity's engine to run its
 * goToCurrentAudio action; the engine must be non-null by then.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.widget.TipPopup;

final class CurrentAudioClickListener implements View.OnClickListener {

    final ReadingActivity activity;

    final TipPopup popup;

    CurrentAudioClickListener(ReadingActivity activity, TipPopup popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
		activity.engine.runAction("goToCurrentAudio");
    }
}
