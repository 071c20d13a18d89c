/*
 * Recolours EditText fields as they gain or lose focus and, on gaining focus, scrolls a ScrollView
 * so that a fixed anchor view's top edge is brought to the top. The two colours, the ScrollView
 * and the anchor are fixed at construction, so one instance can serve several fields on the
 * sign-in screen.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

final class LoginFocusListener implements View.OnFocusChangeListener {
    final int focusedColor;
    final int normalColor;
    final SignInActivity activity;
    final ScrollView scrollView;
    /**
     * Anchor whose getTop, relative to its parent, is the scroll target. It is read at focus time,
     * so layout must already have run.
     */
    final View view;

    LoginFocusListener(SignInActivity signInActivity, int focusedColor, ScrollView scrollView, View view,
            int normalColor) {
        this.activity = signInActivity;
        this.focusedColor = focusedColor;
        this.scrollView = scrollView;
        this.view = view;
        this.normalColor = normalColor;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes on views that are not EditText are ignored.
        if (view instanceof EditText) {
            EditText et = (EditText)view;
            if (hasFocus) {
                et.setTextColor(this.focusedColor);
                // Scrolls to the fixed view given at construction, not to the focused field; x of
                // 0 keeps the scroll at the left edge.
                this.scrollView.smoothScrollTo(0, this.view.getTop());
            } else {
                et.setTextColor(this.normalColor);
            }
        }
    }
}
