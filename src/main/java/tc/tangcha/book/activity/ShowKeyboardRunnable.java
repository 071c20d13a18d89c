/*
 * Shows the soft keyboard for the given edit text, looking up the input method service through the
 * search dialog activity.
 */
package tc.tangcha.book.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    final EditText text;
    final SearchDialogActivity activity;

    ShowKeyboardRunnable(SearchDialogActivity searchDialogActivity,
                         EditText editText) {
        this.activity = searchDialogActivity;
        this.text = editText;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 is an explicit request; showSoftInput only has an effect when the view is focused
        // and attached to a window.
        inputMethodManager.showSoftInput(this.text, 0);
    }
}
