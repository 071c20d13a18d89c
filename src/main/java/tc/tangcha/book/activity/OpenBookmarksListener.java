/*
 * Closes the settings popup and then opens BookmarksActivity. The new screen slides in from the
 * right while the reading screen holds.
 */
package tc.tangcha.book.activity;

import android.content.Intent;
import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.TipPopup;

final class OpenBookmarksListener implements View.OnClickListener {
            final ReadingActivity activity;
            final TipPopup dialog;

            OpenBookmarksListener(ReadingActivity activity, TipPopup dialog) {
                this.activity = activity;
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                final Intent bookmark = new Intent(activity, BookmarksActivity.class);
                activity.startActivity(bookmark);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
            }
}
