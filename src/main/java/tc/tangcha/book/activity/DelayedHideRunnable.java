/*
 * Hides the sync indicator's image view, which it reaches through its HideLoadingRunnable owner,
 * after that runnable's two-second delay.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class DelayedHideRunnable implements Runnable {
    final HideLoadingRunnable owner;

    DelayedHideRunnable(HideLoadingRunnable runnable) {
        this.owner = runnable;
    }

    @Override
    public final void run() {
        owner.owner.imageView.setVisibility(View.INVISIBLE);
    }
}
