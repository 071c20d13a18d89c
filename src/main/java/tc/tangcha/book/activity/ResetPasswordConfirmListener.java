/*
 * OK handler for the reset dialog. It takes the text typed into the dialog's input field, passes
 * it with the sign-in activity to SyncManager.requestPasswordReset, and then dismisses the dialog.
 */
package tc.tangcha.book.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class ResetPasswordConfirmListener implements DialogInterface.OnClickListener {
    final View view;
    final ResetPasswordClickListener owner;

    ResetPasswordConfirmListener(ResetPasswordClickListener listener, View alertLayout) {
        this.owner = listener;
        this.view = alertLayout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read from the dialog's own layout, not the activity; the text is sent as entered, even
        // when empty.
        String email = ((EditText) view.findViewById(R.id.input))
                .getText().toString();
        SyncManager.requestPasswordReset(email,
                this.owner.activity);
        // The dialog is dismissed as soon as the request call returns; nothing here waits for a
        // reply.
        dialog.dismiss();
    }
}
