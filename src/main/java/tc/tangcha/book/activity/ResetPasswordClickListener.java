/*
 * Opens a password-reset dialog on the sign-in screen. A text-input layout is inflated and placed
 * in an AlertDialog with a hint message. OK is wired to ResetPasswordConfirmListener and Cancel to
 * CancelDialogListener. Both button listeners hold this listener, which gives them the activity,
 * and the confirm listener also holds the inflated layout so it can read the typed text.
 */
package tc.tangcha.book.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import tc.tangcha.book.R;

final class ResetPasswordClickListener implements View.OnClickListener {
    /**
     * The activity serves both as the dialog's context and as the source of its strings.
     */
    final SignInActivity activity;

    ResetPasswordClickListener(SignInActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final void onClick(View view) {
        // Inflated with a null parent, so root layout params in alert_input are dropped; setView
        // supplies the container.
        final View alertLayout = LayoutInflater.from(this.activity).inflate(
                R.layout.alert_input, null);

        // Creating the AlertDialog using the AlertDialog.Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.activity);

        // The layout goes to ResetPasswordConfirmListener so OK can read its input field.
        alertDialogBuilder
        // Setting the message text
                .setMessage(this.activity
                        .getString(R.string.hint_verification_rest)).setView(alertLayout)
                // Cancelable on Dialog, Outside touch
                .setCancelable(true)
                // Setting the positive button
                .setPositiveButton(this.activity.getString(R.string.btn_ok),
                        new ResetPasswordConfirmListener(this, alertLayout))
                // Setting the negative button
                .setNegativeButton(this.activity.getString(R.string.btn_cancel),
                        new CancelDialogListener(this));
        // A new dialog is built on every click.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
