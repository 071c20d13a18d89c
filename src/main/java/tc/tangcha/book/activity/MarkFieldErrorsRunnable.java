/*
 * Marks the registration fields that the server rejected. For each of the keys email, username,
 * password and realname found in ApiClient.errors, the matching field on the owning
 * RegisterClickListener gets the message as its tag, a help icon on its right and the owner's
 * error colour. Fields whose key is absent are left untouched, so earlier marks are not cleared
 * here. It changes views, so it has to run on the UI thread.
 */
package tc.tangcha.book.activity;

import java.util.Map;

import tc.tangcha.book.R;
import tc.tangcha.sync.api.ApiClient;

final class MarkFieldErrorsRunnable implements Runnable {
    final RegisterClickListener owner;

    MarkFieldErrorsRunnable(RegisterClickListener registerClickListener) {
        this.owner = registerClickListener;
    }

    @Override
    public final void run() {
        // Mark the fields the server rejected
        Map<String, String> errors = ApiClient.errors;
        if (errors.containsKey("email")) {
            // The tag is the message text; TagTouchListener shows a String tag when the field's
            // right fifth is tapped.
            owner.emailField
                    .setTag(errors.get("email"));
            // Right-side drawable only; the zeros clear left, top and bottom.
            owner.emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.button_help, 0);
            owner.emailField.setTextColor(owner.errorColor);
        }
        if (errors.containsKey("username")) {
            owner.usernameField
                    .setTag(errors.get("username"));
            owner.usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.button_help, 0);
            owner.usernameField.setTextColor(owner.errorColor);
        }
        if (errors.containsKey("password")) {
            owner.passwordField
                    .setTag(errors.get("password"));
            owner.passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.button_help, 0);
            owner.passwordField.setTextColor(owner.errorColor);
        }
        if (errors.containsKey("realname")) {
            owner.realnameField
                    .setTag(errors.get("realname"));
            owner.realnameField.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.button_help, 0);
            owner.realnameField.setTextColor(owner.errorColor);
        }
    }
}
