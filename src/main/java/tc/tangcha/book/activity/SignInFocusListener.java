package tc.tangcha.book.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import tc.tangcha.book.R;

/**
 * Recolours sign-in fields on focus change and fills an empty name from the e-mail once the e-mail
 * field loses focus.
 */
final class SignInFocusListener implements View.OnFocusChangeListener {

    final SignInActivity activity;

    final int focusColor;

    final ScrollView scrollView;

    final ImageView imageView;

    final int unfocusedColor;

    final EditText emailInput;

    final EditText nameInput;

    SignInFocusListener(SignInActivity activity, int focusColor, ScrollView scrollView, ImageView imageView, int unfocusedColor, EditText emailInput, EditText nameInput) {
        this.activity = activity;
        this.focusColor = focusColor;
        this.scrollView = scrollView;
        this.imageView = imageView;
        this.unfocusedColor = unfocusedColor;
        this.emailInput = emailInput;
        this.nameInput = nameInput;
    }

    @Override
    public final void onFocusChange(View focusedView, boolean focused) {
        if (focusedView instanceof EditText) {
            EditText input = (EditText) focusedView;

            if (focused) {
                input.setTextColor(focusColor);

                // Leaves one image height above the field, e.g. field top 600 and image height 200
                // scroll to 400.
                scrollView.smoothScrollTo(0, focusedView.getTop() - imageView.getHeight());
            } else {
                input.setTextColor(unfocusedColor);
            }

            // Suggest the part of the e-mail address before "@" as the name
            String email = emailInput.getText().toString();
            // Runs only when leaving the e-mail field with no name typed. indexOf > 0 rejects text
            // starting with "@", so the suggestion is never empty.
            if (!focused && focusedView.getId() == R.id.register_emailAddress && nameInput.length() == 0 && email.indexOf("@") > 0) {
                nameInput.setText(email.split("@")[0]);
            }
        }
    }
}
