/*
 * Handles taps on the sync button. A user who is not signed in is sent to SignInActivity.
 * Otherwise, only while the icon drawable is at the idle level, it moves the drawable to the
 * loading level, starts the spin animation and asks SyncManager for reading progress, passing a
 * SyncFinishedRunnable that resets the level when the sync completes.
 */
package tc.tangcha.book.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import tc.tangcha.sync.callbacks.SyncManager;

final class SyncClickListener implements View.OnClickListener {

        final ReadingActivity activity;
        final ImageView imageView;
        final Drawable drawable;
        final Animation animation;
        /**
         * Drawable levels for the sync icon, fixed at 0 to 3 in the constructor.
         */
        final int STATE_IDLE, STATE_LOADING, STATE_WAITING, STATE_DONE;

    SyncClickListener(ReadingActivity activity, ImageView imageView, Drawable drawable, Animation animation) {
			this.activity = activity;
			this.imageView = imageView;
			this.drawable = drawable;
			this.animation = animation;
			STATE_IDLE = 0;
			STATE_LOADING = 1;
			STATE_WAITING = 2;
			STATE_DONE = 3;
		}

		@Override
		public final void onClick(View v) {

			// A user id of zero or less counts as not signed in, the same test BookBaseActivity
			// uses.
			if(SyncManager.getAccount().userId.get() <= 0){
				final Intent intent = new Intent(activity, SignInActivity.class);
                activity.startActivity(intent);
				return;
			}
			final Runnable reset = new SyncFinishedRunnable(this);
			// Sync starts only from idle, so taps while loading or waiting are ignored.
			// downloadProgress receives reset to run later.
			if(drawable.getLevel() == STATE_IDLE){
				drawable.setLevel(STATE_LOADING);
				imageView.startAnimation(animation);
				SyncManager.downloadProgress(activity.engine.currentBook.book.getCreatedTime(), activity.engine.currentBook.textCache, activity,
						activity.pageListener, reset);
				return;
			}
		}
	}
