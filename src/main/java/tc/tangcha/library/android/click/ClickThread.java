package tc.tangcha.library.android.click;

/**
 * One thread per click. It reads the handler, the tasks and the owner through the listener.
 */
final class ClickThread extends Thread {
    final PostingClickListener clickListener;

    ClickThread(PostingClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void run() {
        // Both tasks go to the handler; the owner's task runs on this thread.
        clickListener.handler.post(clickListener.firstTask);
        clickListener.handler.post(clickListener.secondTask);
        clickListener.owner.parent.onDone.run();
    }
}
