/*
 * Limits how often reading progress and bookmarks are synced for the open book. A call to
 * execute() within 30 minutes of the last accepted run does nothing. An accepted run posts
 * SyncProgressRunnable and may upload the current book's bookmarks. pageListener is a
 * PageChangeListener bound to this action and created once per instance.
 */
package tc.tangcha.book.action;

import android.os.Handler;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class SyncAction extends BaseAction {
    final PageChangeCallback pageListener = new PageChangeListener(this);
    /**
     * volatile, so a time written on one thread is visible to calls made on another.
     */
    private volatile long lastRunTime;

    public SyncAction(ActivityHost host, ReaderView owner) {
        super(host, owner);
    }

    /**
     * Runs at most once per 30 minutes (1800000 ms). The first call always passes because
     * lastRunTime starts at 0.
     */
    @Override
    protected final void execute(Object... params) {
        long time = System.currentTimeMillis();
        if (time - this.lastRunTime > 1800000L) {
            // Example: a run at time t stores t. A call at t + 1000000 then fails the test, and
            // one at t + 1800001 passes.
            this.lastRunTime = time;
            // The progress download runs 2 s later on the main looper.
            new Handler(this.host.getMainLooper())
                    .postDelayed(new SyncProgressRunnable(this), 2000L);
            // The bookmark upload happens only when bookmark sync is enabled.
            if (SyncManager.getAccount().syncBookmarks.get())
                SyncManager.uploadBookmark(this.owner.currentBook,
                        this.host.getApplicationContext(), new NoopRunnable());
        }
    }
}
