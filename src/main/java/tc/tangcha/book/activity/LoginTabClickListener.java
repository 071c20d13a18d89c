/*
 * Switches the sign-in screen to page 1 and moves focus to the password field so that typing goes
 * there right away.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.R;

final class LoginTabClickListener implements View.OnClickListener {
    final SignInActivity activity;

    LoginTabClickListener(SignInActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showPage(1);
        this.activity.findViewById(R.id.password).requestFocus();
    }
}
