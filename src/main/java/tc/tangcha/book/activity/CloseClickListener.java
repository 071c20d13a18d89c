/*
 * Click handler that closes the search dialog by finishing its activity; which view was clicked
 * makes no difference.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final SearchDialogActivity activity;

    CloseClickListener(SearchDialogActivity searchDialogActivity) {
        this.activity = searchDialogActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
