/*
 * Re-checks the sign-up form after each text change and enables the submit button only when every
 * check passes. Email, username and password must all be non-empty, the email must match a simple
 * address pattern, and the password must have at least six characters. A failing field gets a help
 * icon on its right, the error colour and a message stored as its tag, which is the form
 * TagTouchListener reads. A passing field has its icon and tag cleared and the normal colour
 * restored.
 */
package tc.tangcha.book.activity;

import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Pattern;

import tc.tangcha.book.R;
import tc.tangcha.book.util.TextWatcherAdapter;

final class InputValidationWatcher extends TextWatcherAdapter {
    final EditText emailField;
    final EditText usernameField;
    final EditText passwordField;
    final int errorColor;
    final int normalColor;
    final EditText realnameField;
    final Button submitButton;
    final SignInActivity activity;

    InputValidationWatcher(SignInActivity signInActivity, EditText email, EditText username,
            EditText password, int errorColor, int normalColor, EditText realname, Button submit) {
        this.activity = signInActivity;
        this.emailField = email;
        this.usernameField = username;
        this.passwordField = password;
        this.errorColor = errorColor;
        this.normalColor = normalColor;
        this.realnameField = realname;
        this.submitButton = submit;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Starts true and is cleared by any failing check; its final value alone drives the submit
        // button.
        boolean valid = true;

        int nColor = this.normalColor;
        int eColor = this.errorColor;

        // If a required field is empty, no field's icon, colour or tag is touched, so marks from
        // an earlier pass stay until all three are filled; realname is never required.
        if (isEmpty(this.emailField)
                || isEmpty(this.usernameField)
                || isEmpty(this.passwordField)
                )
            valid = false;

        if (valid) {
            String emailString = this.emailField
                    .getText().toString();
            Pattern emailPattern = Pattern
                    .compile(
                            "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                            Pattern.CASE_INSENSITIVE);
            boolean emailMatch = emailPattern.matcher(emailString)
                    .matches();
            if (emailMatch) {
                this.emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                this.emailField.setTextColor(nColor);
                this.emailField.setTag(null);
            } else {
                this.emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.button_help, 0);
                this.emailField.setTextColor(eColor);
                this.emailField.setTag(this.activity
                        .getString(R.string.invalid_email));
                valid = false;
            }

            String passwordString = this.passwordField
                    .getText().toString();
            // Length counts UTF-16 chars, so "abcde" (5) fails and "abcdef" (6) passes.
            if (passwordString.length() < 6) {
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.button_help, 0);
                this.passwordField.setTextColor(eColor);
                this.passwordField.setTag(this.activity
                        .getString(R.string.invalid_password));
                valid = false;
            } else {
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                this.passwordField.setTextColor(nColor);
                this.passwordField.setTag(null);
            }

            // Realname and username have no format rule, so once the required fields are filled
            // they are always reset to the normal look.
            this.realnameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.realnameField.setTextColor(nColor);
            this.realnameField.setTag(null);
            this.usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.usernameField.setTextColor(nColor);
            this.usernameField.setTag(null);
        }
        // Runs on every pass, including the empty-field case, so clearing any required field
        // disables the button at once.
        this.submitButton.setEnabled(valid);
    }
}
