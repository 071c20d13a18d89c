/*
 * Posts ToggleBarsRunnable to the UI thread so the reader's bars are updated there. Without a
 * host, the call does nothing.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.ReaderView;

public final class ToggleBarsAction extends BaseAction {
    public ToggleBarsAction(ActivityHost host, ReaderView owner) {
        super(host, owner);
    }

    /**
     * The hide is posted to the UI thread because it changes views.
     */
    @Override
    public final void execute(Object... params) {
        if (this.host != null)
            this.host.runOnUiThread(new ToggleBarsRunnable(this));
    }
}
