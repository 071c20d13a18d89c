/*
 * Starts a web search for the selected text. It builds a WEB_SEARCH intent with the selection as
 * its "query" extra and posts a StartSearchRunnable to the UI thread, which launches it and
 * reports when no app can handle it.
 */
package tc.tangcha.book.action;

import android.content.Intent;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.ReaderView;

public final class WebSearchAction extends BaseAction {
    public WebSearchAction(ActivityHost host, ReaderView owner) {
        super(host, owner);
    }

    @Override
    public final void execute(Object... args) {
        if (this.host != null) {
            Intent searchIntent = new Intent("android.intent.action.WEB_SEARCH");
            searchIntent.putExtra("query",
                    this.owner.pageProvider.getSelectionText());
            this.host.runOnUiThread(new StartSearchRunnable(this, searchIntent));
        }
    }
}
