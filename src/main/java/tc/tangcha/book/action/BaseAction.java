/*
 * Common base of the reader actions, keeping the activity host and the reader view, which is also
 * handed to the ReaderComponent constructor.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.base.ReaderComponent;

abstract class BaseAction extends ReaderComponent {
    protected final ActivityHost host;
    protected final ReaderView reader;

    BaseAction(ActivityHost host, ReaderView owner) {
        super(owner);
        this.host = host;
        this.reader = owner;
    }
}
