/*
 * UI-thread half of ToggleBarsAction. It passes 0 to the host's updateBars and reads host when it
 * runs, not when it is posted.
 */
package tc.tangcha.book.action;

final class ToggleBarsRunnable implements Runnable {
    final ToggleBarsAction action;

    ToggleBarsRunnable(ToggleBarsAction action) {
        this.action = action;
    }

    /**
     * Must run on the UI thread.
     */
    @Override
    public final void run() {
        this.action.host.updateBars(0);
    }
}
