/*
 * Starts a bookmark sync from the settings screen and shows a spinning loading icon while it runs.
 * onClick sets the drawable to showLevel, starts the animation and passes a HideLoadingRunnable to
 * SyncManager.syncBookmarks. The icon's visibility is the only guard against overlapping syncs.
 */
package tc.tangcha.book.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import tc.tangcha.sync.callbacks.SyncManager;

final class BookmarkSyncClickListener implements View.OnClickListener {
    final SettingActivity activity;
    final Drawable drawable;
    final ImageView imageView;
    final Animation animation;
    int showLevel;
    /**
     * Drawable levels: showLevel 1 while syncing, hideLevel 2 once done.
     */
    int hideLevel;

    BookmarkSyncClickListener(SettingActivity activity, Drawable drawable,
                         ImageView imageView, Animation animation) {
        this.activity = activity;
        this.drawable = drawable;
        this.imageView = imageView;
        this.animation = animation;
        this.showLevel = 1;
        this.hideLevel = 2;
    }

    @Override
    public final void onClick(View view) {
        // Clicks while the icon shows are ignored; no second sync starts until
        // DelayedHideRunnable hides it.
        if (imageView.getVisibility() != View.VISIBLE) {
            imageView.setVisibility(View.VISIBLE);
            drawable.setLevel(showLevel);
            imageView.startAnimation(animation);
            // HideLoadingRunnable receives this listener, so hideLevel and the views are reachable
            // from there.
            SyncManager.syncBookmarks(new HideLoadingRunnable(this));
        }
    }
}
