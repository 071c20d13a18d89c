/*
 * Deferred step posted by PlaybackToggleClickListener that runs the engine's togglePlayback action
 * through that listener's activity.
 */
package tc.tangcha.book.activity;

final class TogglePlaybackRunnable implements Runnable {

    final PlaybackToggleClickListener parent;

    TogglePlaybackRunnable(PlaybackToggleClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
		parent.activity.engine.runAction("togglePlayback");
    }
}
