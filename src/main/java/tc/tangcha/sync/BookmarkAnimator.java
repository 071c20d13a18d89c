/*
 * Animates the bookmark overlay's pull distance from a start value to a target over about 190 ms
 * by re-posting itself on a Handler every 16 ms. Each frame eases the value, writes it into
 * ReaderState.pullDistance and refreshes the host reader's overlay. When the target is reached, it
 * deletes the current bookmark or saves reading progress, depending on the target. It then clears
 * the dragging flag and repaints.
 */
package tc.tangcha.sync;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import tc.tangcha.model.store.Note;
import tc.tangcha.model.store.ReaderState;

/**
 * Animation loop for Bookmark add remove motion
 */
final class BookmarkAnimator implements Runnable{
    final BookPageProvider host;
    private final Handler handler;
    private final Interpolator interpolator;
    private final int fromValue;
    private final int targetValue;
    private boolean running;
    /**
     * -1 means no frame has run yet; the first run only stamps this.
     */
    private long startTime;
    /**
     * Stays -1 until the first eased frame, so the first run can never match a non-negative target
     * and always schedules another frame.
     */
    private int lastValue;

    public BookmarkAnimator(BookPageProvider host, Handler handler, int current, int target) {
        this.host = host;
        this.running = true;
        this.startTime = -1;
        this.lastValue = -1;
        this.handler = handler;
        this.fromValue = current;
        this.targetValue = target;
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    /**
     * Clears running and removes this runnable's pending posts from the handler, so it schedules
     * no further frame.
     */
    public final void stop() {
        this.running = false;
        handler.removeCallbacks(this);
    }
    @Override
    public final void run() {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        else {
            long duration = 190;
            // Progress in thousandths of the 190 ms span, clamped to 0..1000; for example, 95 ms
            // elapsed gives 500.
            long elapsed = (System.currentTimeMillis() - startTime) * 1000/duration;
            elapsed = Math.min(elapsed, 1000);
            elapsed = Math.max(elapsed, 0);

            // From 0 to target 60 at progress 500, the interpolator gives 0.5, the offset rounds
            // to -30 and lastValue becomes 30. At 1000 the offset is the full span, so lastValue
            // lands exactly on the target.
            int offsetValue = Math.round((fromValue - targetValue) * interpolator.getInterpolation(elapsed / 1000.0f));
            lastValue = fromValue - offsetValue;

            ReaderState.pullDistance = lastValue;
            host.reader.overlay.refresh();
        }

        boolean stop = targetValue == lastValue;
        if (!running || stop) {
            // A target of 0 marks the current bookmark deleted and saves it. A target of three
            // quarters of the note icon height, with no bookmark yet, saves reader progress
            // instead.
            if (targetValue == 0 && ReaderState.bookmark != null) {
                ReaderState.bookmark.setDeleted(true);
                ReaderState.bookmark.save();
            } else if (targetValue == (Note.loadIcon().getHeight() * 3/4) && ReaderState.bookmark == null) {
                host.reader.saveProgress();
            }
            ReaderState.dragging = false;
            host.reader.runAction("repaintBookmark");
            host.reader.overlay.refresh();

        } else {
            handler.postDelayed(this, 16);
        }
    }

}
