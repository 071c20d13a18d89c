/*
 * Turns audio focus changes into commands for the playback service: requestFocus registers this
 * helper as the focus listener for the music stream, and each change starts the service with a
 * resume or a pause action.
 */
package tc.tangcha.book.store;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import tc.tangcha.book.service.PlaybackService;

/**
 * Requests and abandons audio focus for the playback service. A transient loss pauses playback
 * and keeps the focus request; regaining focus resumes; a permanent loss pauses.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final Context context;
	private final AudioManager audioManager;

	public AudioFocusHelper(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public final boolean requestFocus() {
		// True only when focus is granted at once; any other result counts as refused.
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public final void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		Intent intent = new Intent(context, PlaybackService.class);
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			intent.setAction("tc.tangcha.book.playback.RESUME_PLAYING");
		} else {
			intent.setAction("tc.tangcha.book.playback.PAUSE");
			// Every change other than a gain lands here, including a loss that would allow
			// ducking, which also pauses instead of lowering the volume.
			intent.putExtra("tc.tangcha.book.playback.KEEP_AUDIO_FOCUS",
					focusChange != AudioManager.AUDIOFOCUS_LOSS);
		}
		context.startService(intent);
	}
}
