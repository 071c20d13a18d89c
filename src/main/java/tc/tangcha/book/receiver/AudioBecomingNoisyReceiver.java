/*
 * Pauses audio playback when this receiver fires: if the shared AppHolder instance exists and,
 * viewed as a ReaderView, has audio, it starts PlaybackService with the pause action string;
 * otherwise the broadcast is ignored.
 */
package tc.tangcha.book.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tc.tangcha.book.service.PlaybackService;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.sync.ReaderView;

/**
 * Receives notifications when headset is unplugged.
 */
public class AudioBecomingNoisyReceiver  extends BroadcastReceiver {
	
	private static final String TAG = AudioBecomingNoisyReceiver.class.getName();
	
	@Override
    public void onReceive(Context context, Intent intentReceived) {
        AppHolder app = AppHolder.instance;
        // A null AppHolder instance means no pause command is sent.
        if (app != null && ((ReaderView) app).hasAudio()) {
			Intent intent = new Intent(context, PlaybackService.class);
			intent.setAction("tc.tangcha.book.playback.PAUSE");
			context.startService(intent);
		}
    }

}
