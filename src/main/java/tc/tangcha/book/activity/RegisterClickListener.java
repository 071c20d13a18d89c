/*
 * Register button handler on the sign-in screen. It collects the email, username, real name and
 * password into a Registration and submits it through SyncManager.registerAccount, together with a
 * success callback and an error callback.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tc.tangcha.model.profile.Registration;
import tc.tangcha.sync.callbacks.SyncManager;

final class RegisterClickListener implements View.OnClickListener {
    final Button button;
    final EditText emailField;
    final EditText usernameField;
    final EditText realnameField;
    final EditText passwordField;
    final int errorColor;
    final SignInActivity activity;

    RegisterClickListener(SignInActivity signInActivity, Button button, EditText email,
            EditText username, EditText realname, EditText password, int errorColor) {
        this.activity = signInActivity;
        this.button = button;
        this.emailField = email;
        this.usernameField = username;
        this.realnameField = realname;
        this.passwordField = password;
        this.errorColor = errorColor;
    }

    @Override
    public final void onClick(View view) {
        // Taking focus onto the button from touch pulls focus off whichever text field is being
        // edited before the fields are read.
        this.button.requestFocusFromTouch();
        // Values are captured as strings here, so later edits to the fields do not change what is
        // registered or what the success callback signs in with.
        String emailString = this.emailField
                .getText().toString();
        String usernameString = this.usernameField.getText()
                .toString();
        String realnameString = this.realnameField
                .getText().toString();
        String passwordString = this.passwordField
                .getText().toString();
        // Password is passed before realname, unlike the order in which the fields are read above.
        Registration registration = new Registration(
                emailString, usernameString, passwordString, realnameString, "");

        // On success the same email and password go to updateProfile; on error MarkFieldErrorsRunnable
        // marks the fields named in ApiClient.errors.
        Runnable callback = new SignInAfterRegisterRunnable(this,
                emailString, passwordString);
        Runnable errorCallback = new MarkFieldErrorsRunnable(this);

        // Both callbacks are handed this listener, the first along with the captured email and
        // password.
        SyncManager.registerAccount(registration, this.activity,
                callback, errorCallback);
    }
}
