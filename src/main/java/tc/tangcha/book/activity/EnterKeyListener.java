/*
 * Turns an editor action from a sign-in text field into a click on the given button, so the
 * keyboard's action key submits just as tapping it would.
 */
package tc.tangcha.book.activity;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

final class EnterKeyListener implements TextView.OnEditorActionListener {
    final Button button;
    final SignInActivity activity;

    EnterKeyListener(SignInActivity signInActivity, Button button) {
        this.activity = signInActivity;
        this.button = button;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
            KeyEvent event) {
        // actionId is not checked, so every editor action triggers the click; returning true marks
        // the action handled.
        this.button.performClick();
        return true;
    }
}
