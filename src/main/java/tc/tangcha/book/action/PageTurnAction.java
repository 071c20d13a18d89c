/*
 * Turns the reading pager one page back or forward, depending on the flag fixed at construction,
 * then asks the reader to run the "sync" action.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class PageTurnAction extends BaseAction {
    private final boolean forward;

    public PageTurnAction(ActivityHost host, ReaderView owner,
            boolean forward) {
        super(host, owner);
        this.forward = forward;
    }

    @Override
    public final void execute(Object... params) {
        if (this.host != null) {
            BookWidget pager = (BookWidget) this.host
                    .findViewById(R.id.book_widget);
            if (pager != null) {
                // The target is the current item plus or minus one: from item 5 a backward turn
                // gives 4, or 6 when the leftTouchNext setting forces forward turns.
                int position = pager.getCurrentItem()
                        + (this.forward ? 1 : -1);
                boolean alwaysForward = SyncManager.getAccount().leftTouchNext.get();
                if (alwaysForward)
                    // this setting makes every turn go to the next page
                    position = pager.getCurrentItem() + 1;
                // Whether the move is animated follows the account's allowAnimation setting.
                pager.setCurrentItem(position,
                        SyncManager.getAccount().allowAnimation.get());
                // The reading progress gets its sync, at most once per 30 minutes.
                this.owner.runAction("sync");
            }
        }
    }
}
