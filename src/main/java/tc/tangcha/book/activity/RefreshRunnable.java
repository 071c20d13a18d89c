/*
 * Runs after a night-mode change, posted by NightModeListener. It first recycles the cached note
 * and selection-handle bitmaps, then refreshes the reader through the listener's activity.
 */
package tc.tangcha.book.activity;

import tc.tangcha.library.android.view.SelectionHandles;
import tc.tangcha.model.store.Note;

final class RefreshRunnable implements Runnable {
        final NightModeListener parent;

        RefreshRunnable(NightModeListener parent){
            this.parent = parent;
        }

        @Override
        public final void run() {
            Note.recycleBitmap();
            SelectionHandles.recycleBitmaps();
            parent.activity.refreshReader();
        }
    }
