/*
 * Clicks the given view whenever a sign-in text field reports an editor action, whatever the
 * action ID or key event.
 */
package tc.tangcha.book.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class SubmitOnEnterListener implements TextView.OnEditorActionListener {
    final SignInActivity activity;
    final View view;

    SubmitOnEnterListener(SignInActivity signInActivity, View view) {
        this.activity = signInActivity;
        this.view = view;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
            KeyEvent event) {
        this.view.performClick();
        // Returning true consumes the action, so the keyboard's default handling, such as moving
        // focus, is skipped.
        return true;
    }
}
