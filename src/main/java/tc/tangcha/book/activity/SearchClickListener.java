/*
 * Shows search results for the dialog's current keyword. The keyword is read twice and passed as
 * both string arguments, with -1L as the first argument.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
        final SearchDialogActivity activity;

        SearchClickListener(SearchDialogActivity activity){
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            SearchDialogActivity.showSearchResult(activity, -1L, SearchDialogActivity.getKeyword(activity), SearchDialogActivity.getKeyword(activity));
        }
}
