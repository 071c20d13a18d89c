/*
 * Click listener whose every click starts a fresh ClickThread holding it; that thread posts
 * firstTask and secondTask to handler and runs the owner parent's onDone, so each click posts both
 * tasks again.
 */
package tc.tangcha.library.android.click;

import android.os.Handler;
import android.view.View;

final class PostingClickListener implements View.OnClickListener {
    final SplashThread owner;

    PostingClickListener(SplashThread thread, Handler handler, Runnable firstTask, Runnable secondTask) {
        this.owner = thread;
        this.handler = handler;
        this.firstTask = firstTask;
        this.secondTask = secondTask;
    }

    final Handler handler;
    final Runnable firstTask;
    final Runnable secondTask;

    @Override
    public final void onClick(View view) {
        ClickThread thread = new ClickThread(this);
        thread.start();
    }
}
