/*
 * Closes the gallery on click, and the transition override right after finish makes the exit use
 * the top and bottom slide animations.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.R;

final class GalleryCloseClickListener implements View.OnClickListener {

    final GalleryActivity activity;

    GalleryCloseClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }
}
