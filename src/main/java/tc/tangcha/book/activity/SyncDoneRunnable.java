package tc.tangcha.book.activity;

final class SyncDoneRunnable implements Runnable {
    final SyncClickListener2 owner;

    SyncDoneRunnable(SyncClickListener2 syncClickListener2) {
        this.owner = syncClickListener2;
    }

    @Override
    public final void run() {
        // Returns to page 0 once SyncManager calls back.
        this.owner.activity.showPage(0);
    }
}
