/*
 * Sets the drawable reached through the SyncFinishedRunnable's parent back to the idle level, the
 * only level from which a tap starts another sync.
 */
package tc.tangcha.book.activity;

final class ResetLevelRunnable implements Runnable {
        final SyncFinishedRunnable parent;

        ResetLevelRunnable(SyncFinishedRunnable parent){
            this.parent = parent;
        }

        @Override
        public final void run() {
            parent.parent.drawable.setLevel(parent.parent.STATE_IDLE);
        }
}
