package tc.tangcha.book.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses playback during a call and resumes it afterwards.
 */
final class PhoneCallListener 
        extends PhoneStateListener {
    final PlaybackService service;

    PhoneCallListener(PlaybackService playbackService) {
        this.service = playbackService;
    }
    @Override
    public final void onCallStateChanged(
            int state, 
            String incomingNumber) {
        switch (state) {
        
        // pausedForCall is set only if audio was playing, so a call ending never starts playback
        // that was already stopped.
        case TelephonyManager.CALL_STATE_OFFHOOK: 
        {
            // A call is active: if we are playing, pause the playback.
            if (service.isPlaying()) {
            	service.pausePlayback(false);
            	service.pausedForCall = true;
            }
            
            break;
        }
        
        // Ringing falls to default and does not pause.
        case TelephonyManager.CALL_STATE_IDLE:
        {
        	/**
			 * The call has ended. If the call was paused by
			 * us, resume playback and seek to the last position
			 */
			if (service.pausedForCall) {
				service.pausedForCall = false;
				/** Jump back by 3 seconds */
				final int position = service.getPosition();
				// Rewinds 3 s, clamped at 0. At 65000 ms it resumes at 62000; at 2000 ms it
				// resumes at 0.
				final int seekTo = Math.max(0, position - 3000);
				service.seekTo(seekTo);
				service.resumePlayback();
			}
			break;
		}
        
        default:
        {
            break;
        }
        }
    }
}
