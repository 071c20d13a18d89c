/*
 * Handles taps in the search dialog's suggestion list by opening a search result. Row 0 searches
 * for the typed text itself, while the other rows are maps whose id and title keys pick the
 * result.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchDialogActivity activity;

    SearchItemClickListener(SearchDialogActivity searchDialogActivity) {
        this.activity = searchDialogActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
                                  long id) {
        Object item = parent.getAdapter().getItem(position);
        // Rows whose adapter item is null are ignored.
        if (item == null)
            return;
        // Position 0 ignores its item and makes the same call as the editor action listener.
        if (position == 0) {
            SearchDialogActivity.showSearchResult(activity, -1,
                    activity.inputEditText.getText().toString(),
                    activity.inputEditText.getText().toString());
            return;
        }
        Map<String, String> row = (Map<String, String>) item;
        // Long.valueOf parses the id string, so a missing or non-numeric id throws
        // NumberFormatException; the row's title, not the typed text, is passed as the title.
        SearchDialogActivity.showSearchResult(activity, Long.valueOf(row.get("id")),
                activity.inputEditText.getText().toString(),
                row.get("title"));
    }
}
