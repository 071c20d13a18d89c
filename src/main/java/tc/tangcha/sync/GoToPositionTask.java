/*
 * Run on the UI thread by OpenBookTask; tells the hosting activity the book is loaded, then asks
 * the reader to jump to the stored position.
 */
package tc.tangcha.sync;

import tc.tangcha.library.android.app.ActivityHost;

final class GoToPositionTask implements Runnable {
    final OpenBookTask openTask;

    GoToPositionTask(OpenBookTask task) {
        openTask = task;
    }

    @Override
    public final void run() {
        ((ActivityHost) openTask.activity).onBookLoaded();
        openTask.reader.runAction("goToPosition", openTask.book.getStoredPosition());
    }
}
