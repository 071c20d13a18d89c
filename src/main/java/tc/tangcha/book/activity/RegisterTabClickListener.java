/*
 * Switches the sign-in screen to page 2 when the register tab is clicked; unlike the login tab, it
 * moves no focus.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class RegisterTabClickListener implements View.OnClickListener {
    final SignInActivity activity;

    RegisterTabClickListener(SignInActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showPage(2);
    }
}
