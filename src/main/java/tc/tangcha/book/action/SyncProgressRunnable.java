/*
 * Downloads the synced reading position of the current book, but only while the account's
 * syncReadingProgress setting is on. The book is identified by its created time, and the action's
 * text cache, host and pageListener are passed along, with a NoopRunnable as the last argument.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.sync.callbacks.SyncManager;

final class SyncProgressRunnable implements Runnable {
    final SyncAction owner;

    SyncProgressRunnable(SyncAction action) {
        this.owner = action;
    }

    @Override
    public final void run() {
        if (SyncManager.getAccount().syncReadingProgress.get())
            SyncManager.downloadProgress(
                    this.owner.owner.currentBook.book.getCreatedTime(),
                    this.owner.owner.currentBook.textCache, this.owner.host,
                    this.owner.pageListener, new NoopRunnable());
    }
}
