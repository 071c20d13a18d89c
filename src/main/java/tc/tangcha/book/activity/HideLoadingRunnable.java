/*
 * Ends the bookmark sync indicator by stopping the image's animation, setting its drawable to the
 * owner's hide level and showing a sync-completed message.
 */
package tc.tangcha.book.activity;

import android.os.Handler;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

final class HideLoadingRunnable implements Runnable {
    final BookmarkSyncClickListener owner;

    HideLoadingRunnable(BookmarkSyncClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.imageView.clearAnimation();
        owner.drawable.setLevel(owner.hideLevel);
        // A Handler built this way binds to the current thread's Looper, so this must run on a
        // thread that has one; the image is hidden 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedHideRunnable(this), 2000);
        MessageHelper.showSuccess(owner.activity.getString(R.string.message_sync_completed));
    }
}
