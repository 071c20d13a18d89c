/*
 * Stops the sync icon's animation and sets its drawable to the STATE_WAITING level. It then posts
 * a ResetLevelRunnable on the activity's handler to run 2000 ms later.
 */
package tc.tangcha.book.activity;

final class SyncFinishedRunnable implements Runnable {
		final SyncClickListener parent;

		SyncFinishedRunnable(SyncClickListener parent) {
			this.parent = parent;
		}

		@Override
		public final void run() {
            parent.imageView.clearAnimation();
            parent.drawable.setLevel(parent.STATE_WAITING);
            parent.activity.handler.postDelayed(new ResetLevelRunnable(this), 2000);
        }
	}
