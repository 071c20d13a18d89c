/*
 * Turns playback broadcasts into reader updates. CHANGE either forwards a finished track's URI to
 * the engine or updates the indicator and playing state. UPDATE forwards the URI, position and
 * playing flag. CLOSE resets the indicator and state and then tells the engine. ERROR only tells
 * the engine. Boolean extras default to false, and any other action is ignored.
 */
package tc.tangcha.book.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackReceiver extends BroadcastReceiver {
		final ReadingActivity activity;

		PlaybackReceiver(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("tc.tangcha.book.playback.CHANGE".equals(action)) {

				final boolean isPlaying = intent.getBooleanExtra("tc.tangcha.book.playback.IS_PLAYING",
						false);
				final boolean isCompleted = intent.getBooleanExtra("tc.tangcha.book.playback.IS_COMPLETED",
						false);
				final String uri = intent.getStringExtra("tc.tangcha.book.playback.URI");

				// A finished track goes only to the engine; the indicator and playing state are
				// left untouched.
				if (isCompleted) {
					activity.engine.runAction("handlePlaybackChanged", uri);
					return;
				} else {
					// The indicator shows only while playing with the bars visible.
					boolean visible = isPlaying && activity.barsVisible;
					activity.setLoadingVisible(visible);
					activity.onPlaybackStateChanged(isPlaying);
					return;
				}
			} else if ("tc.tangcha.book.playback.UPDATE".equals(action)) {
				final boolean isPlaying = intent.getBooleanExtra("tc.tangcha.book.playback.IS_PLAYING",
						false);
				final String uri = intent.getStringExtra("tc.tangcha.book.playback.URI");
				// Position is 0 when the extra is missing.
				final int position = intent.getIntExtra("tc.tangcha.book.playback.POSITION", 0);
				activity.engine.runAction("handlePlaybackUpdated", uri, position, isPlaying);
				return;
			} else if ("tc.tangcha.book.playback.CLOSE".equals(action)) {
				// The service has ended: nothing plays any more.
				activity.setLoadingVisible(false);
				activity.onPlaybackStateChanged(false);
				activity.engine.runAction("handlePlaybackClosed");
			} else if ("tc.tangcha.book.playback.ERROR".equals(action)) {
				// Unlike CLOSE, an error leaves the indicator and playing state as they were.
				activity.engine.runAction("handlePlaybackClosed");
			}
		}

	}
