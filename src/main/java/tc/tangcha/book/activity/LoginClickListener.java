/*
 * Sign-in button handler that reads the email and password fields and passes them, along with the
 * activity and its finishTask, to SyncManager.updateProfile.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.EditText;

import tc.tangcha.sync.callbacks.SyncManager;

final class LoginClickListener implements View.OnClickListener {
    final EditText emailField;
    final EditText passwordField;
    final SignInActivity activity;

    LoginClickListener(SignInActivity signInActivity, EditText email, EditText password) {
        this.activity = signInActivity;
        this.emailField = email;
        this.passwordField = password;
    }

    @Override
    public final void onClick(View view) {
        // Both fields are read at click time, so the values submitted are whatever they hold when
        // the button is pressed.
        String emailString = this.emailField
                .getText().toString();
        String passwordString = this.passwordField
                .getText().toString();

        // Text is sent as typed, with no trimming or empty check; the activity's finishTask is
        // the follow-up.
        SyncManager.updateProfile(emailString, passwordString, this.activity, this.activity.finishTask);
    }
}
