/*
 * Runnable that WebSearchAction posts to the UI thread to launch the web search intent from the
 * host activity. When no installed app handles the intent, the ActivityNotFoundException is caught
 * and the menu_search_error message is shown instead of crashing.
 */
package tc.tangcha.book.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

final class StartSearchRunnable implements Runnable {
    final WebSearchAction action;
    final Intent intent;

    StartSearchRunnable(WebSearchAction action, Intent intent) {
        this.action = action;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            this.action.host.startActivity(this.intent);
        } catch (ActivityNotFoundException e) {
            MessageHelper.showError(
                    this.action.host.getString(R.string.menu_search_error));
        }
    }
}
