package tc.tangcha.book.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener{
    final AddAccountDialogClickListener owner;

    CancelDialogListener(AddAccountDialogClickListener mClickListener) {
        this.owner = mClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int special_id) {
        // cancel(), unlike dismiss(), also fires any OnCancelListener, as back or an outside touch
        // does.
        dialog.cancel();
    }
}
