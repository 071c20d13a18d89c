/*
 * Click handler that only dismisses the dialog it was built with; the stored activity reference is
 * not read here.
 */
package tc.tangcha.book.activity;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {

    final BookBaseActivity activity;

    final Dialog dialog;

    DismissDialogClickListener(BookBaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
