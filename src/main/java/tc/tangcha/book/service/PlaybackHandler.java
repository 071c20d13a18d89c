/*
 * Runs each queued message on the given looper by recording arg1 as startId, then calling
 * handleAction with the message's Intent.
 */
package tc.tangcha.book.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler to manage all playback.
 */
final class PlaybackHandler 
        extends Handler {

    final PlaybackService service;
    
    public PlaybackHandler(
            PlaybackService service, 
            Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Set first so that stopSelfResult in handleAction uses this message's start id.
        this.service.startId = msg.arg1;
        
        this.service.handleAction((Intent) msg.obj);
    }

}
