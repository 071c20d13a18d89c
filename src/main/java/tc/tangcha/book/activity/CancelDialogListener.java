/*
 * Dialog button handler that cancels the dialog it belongs to, so the dialog's cancel handling
 * runs rather than a plain dismiss.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener{
    final ResetPasswordClickListener owner;

    CancelDialogListener(ResetPasswordClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
