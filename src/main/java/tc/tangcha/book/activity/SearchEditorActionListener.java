/*
 * Runs a free-text search from the search dialog's input field when the keyboard's search, go or
 * plain enter action fires.
 */
package tc.tangcha.book.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements
        TextView.OnEditorActionListener {
    final SearchDialogActivity activity;

    SearchEditorActionListener(SearchDialogActivity searchDialogActivity) {
        this.activity = searchDialogActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
                                        KeyEvent event) {
        // IME_NULL is the action ID that a hardware Enter key gives; any other action does nothing
        // but is still reported as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_NULL) {
            // -1 stands in place of a suggestion row's id, and the typed text is passed as both
            // query and title.
            SearchDialogActivity.showSearchResult(activity, -1,
                    activity.inputEditText.getText().toString(),
                    activity.inputEditText.getText().toString());
        }
        return true;
    }
}
