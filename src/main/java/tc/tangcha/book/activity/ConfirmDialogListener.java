package tc.tangcha.book.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import tc.tangcha.book.R;
import tc.tangcha.sync.callbacks.SyncManager;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final View view;
    final AddAccountDialogClickListener owner;

    ConfirmDialogListener(AddAccountDialogClickListener mClickListener, View alertLayout) {
        this.owner = mClickListener;
        this.view = alertLayout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int special_id) {
        // Read from the dialog's own layout, not the activity; the text is sent as entered, even
        // when empty.
        String phoneNum = ((EditText) view.findViewById(R.id.input))
                .getText().toString();
        SyncManager.requestPasswordReset(phoneNum,
                this.owner.activity);
        dialog.dismiss();
    }
}
