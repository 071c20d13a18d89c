package tc.tangcha.book.activity;

final class ResetLevelRunnable implements Runnable {
        final SyncRunnable parent;

        ResetLevelRunnable(SyncRunnable parent){
            this.parent = parent;
        }

        @Override
        public final void run() {
            parent.parent.drawable.setLevel(parent.parent.STATE_IDLE);
        }
}
