package tc.tangcha.book.action;

final class HideTitleRunnable implements Runnable {
    final HideTitleAction action;

    HideTitleRunnable(HideTitleAction action) {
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
