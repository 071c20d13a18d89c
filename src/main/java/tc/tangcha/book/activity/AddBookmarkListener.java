/*
 * Click handler that is kept together with the popup it closes. It calls the engine's
 * saveProgress, runs the engine's "repaintBookmark" action and then dismisses the popup. The
 * repaint comes after saveProgress, so it draws the state that was just saved.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.widget.TipPopup;

/**
 * Adds a bookmark at the current page, asks the engine to redraw the bookmark mark, then closes the
 * popup.
 */
final class AddBookmarkListener implements View.OnClickListener {
            final ReadingActivity activity;
            final TipPopup dialog;

            AddBookmarkListener(ReadingActivity activity, TipPopup dialog) {
                this.activity = activity;
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View v) {
                activity.engine.saveProgress();
                activity.engine.runAction("repaintBookmark");
                dialog.dismiss();
            }
}
