package tc.tangcha.book.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.ReadingActivity;
import tc.tangcha.book.store.AudioFocusHelper;
import tc.tangcha.library.core.file.CacheFile;

/**
 * Started service driven entirely by intents. onStartCommand queues each intent to one worker
 * thread through PlaybackHandler. MediaPlayer callbacks arrive on the main thread, because the
 * player is created in onCreate. Player state shared between these threads is guarded by this
 * object's monitor.
 */
public class PlaybackService extends Service implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener {

	static final String TAG = PlaybackService.class.getName();

	// Execute asynchronous file operations
	ExecutorService executor = Executors.newSingleThreadExecutor();
	private Looper looper;
	private AudioFocusHelper audioFocus;
	private Thread progressThread;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	int startId;
	PlaybackHandler handler;
	MediaPlayer player;
	/**
	 * Player calls that need a prepared player are only made while this is true. It is set in
	 * onPrepared and cleared by stop, pause and error.
	 */
	private boolean isPrepared = false;
	/**
	 * Decides in onDestroy whether the player has its listeners cleared before it is released.
	 */
	private boolean playbackStarted = false;
	private String currentUri = null;
	boolean pausedForCall = false;
	/**
	 * Milliseconds to seek to once prepared; 0 means start from the beginning. pausePlayback
	 * records the live position in it.
	 */
	private int resumePosition;
	/**
	 * Failures for the current URI. At 3 or more an ERROR broadcast with ErrorType.Playback is
	 * sent.
	 */
	private int errorCount;
	private int retryFlag;

	/**
	 * Does nothing unless prepared, a URI is set and audio focus is granted. On success it goes
	 * foreground and broadcasts CHANGE with IS_PLAYING true.
	 */
	final synchronized void play() {
		if (isPrepared && currentUri != null) {
			// Returning here leaves playbackStarted and the foreground state unchanged.
			if(!audioFocus.requestFocus()) {
				return;
			}
			player.start();
			playbackStarted = true;
			
			// Run in the foreground with an ongoing notification.
			Notification notification;
			CharSequence contentText = getString(R.string.app_name);
			int icon = R.drawable.btn_play_square_notification;
			CharSequence title;
			PendingIntent pendingIntent;

			notification = new Notification(icon, contentText, System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			Intent intent;
			Context context = getApplicationContext();
			title = getString(R.string.app_name);
			intent = new Intent(this, ReadingActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			notification.setLatestEventInfo(context, title, contentText, pendingIntent);

			// Notification id 1. pausePlayback and onDestroy remove it with stopForeground(true).
			startForeground(1, notification);
			
			Intent messageIntent = new Intent("tc.tangcha.book.playback.CHANGE");
			messageIntent.putExtra("tc.tangcha.book.playback.IS_COMPLETED", false);
			messageIntent.putExtra("tc.tangcha.book.playback.IS_PLAYING", true);
			messageIntent.putExtra("tc.tangcha.book.playback.URI", currentUri);
			getApplicationContext().sendBroadcast(messageIntent);
		} else {
			Log.e(TAG, "play - not prepared");
		}
	}

	/**
	 * Focus is abandoned even when the player was never prepared.
	 */
	final synchronized void stop() {
		audioFocus.abandonFocus();
		if (isPrepared) {
			isPrepared = false;
			player.stop();
		}
	}

	/**
	 * Pause playback.
	 */
	synchronized void pausePlayback(boolean keepFocus) {
		// keepFocus true keeps audio focus, as with the KEEP_AUDIO_FOCUS extra. The broadcast and
		// stopForeground below run even when nothing was prepared.
		if (isPrepared) {
			if (currentUri != null) {
				// currentUri is valid - so call stop. Stopping a 
				// "prepared" state requires "resetting", which puts it into
				// the idle state, so we have to ensure it goes back into
				// the prepared state, by setting the file again.
				isPrepared = false;
				resumePosition = player.getCurrentPosition();
				player.stop();
			} else {
				player.pause();
			}
		}

		if (!keepFocus) {
			audioFocus.abandonFocus();
		}

		Intent messageIntent = new Intent("tc.tangcha.book.playback.CHANGE");
		messageIntent.putExtra("tc.tangcha.book.playback.IS_COMPLETED", false);
		messageIntent.putExtra("tc.tangcha.book.playback.IS_PLAYING", false);
		messageIntent.putExtra("tc.tangcha.book.playback.URI", currentUri);
		getApplicationContext().sendBroadcast(messageIntent);
		stopForeground(true);
	}

	/**
	 * @return true if the task will complete asynchronously, false otherwise.
	 */
	private boolean playWithRetry(int start) {
		errorCount = start;
		retryFlag = 1;
		// The loop repeats only after an IllegalStateException.
		while (errorCount < 3) {
			try {
				if (currentUri == null) {
					Intent messageIntent = new Intent(
							"tc.tangcha.book.playback.ERROR");
					messageIntent.putExtra("tc.tangcha.book.playback.ERROR",
							ErrorType.InvalidPlayable.ordinal());
					getApplicationContext().sendBroadcast(messageIntent);
				} else {
					CacheFile file = CacheFile.fromPath(currentUri);
					// submit to separate thread, because data access is
					// potentially synchronous.
					executor.submit(new PlayEntryTask(this, file));
					return true;
				}
				break;
			} catch (IllegalStateException e) {
				if (currentUri != null) {
					Log.e(TAG, "Illegal state exception trying to play entry "
							+ currentUri, e);
				}
				this.incrementErrorCount();
			}
		}
		return false;
	}

	/**
	 * If prepared, playback restarts in place. Otherwise the file is loaded again and onPrepared
	 * seeks to resumePosition.
	 */
	void resumePlayback() {
		if (currentUri != null) {
			if (isPrepared) {
				play();
			} else {
				// Position will be resumed when the media player finishes
				// preparing
				playWithRetry(0);
			}
		}
	}

	/**
	 * Clearing resumePosition keeps onSeekComplete from starting playback again. Example: at 45000
	 * ms, BACK_30 seeks to 15000.
	 */
	private synchronized void seekBy(int amountMillis) {
		if (isPrepared) {
			resumePosition = 0;
			int currentPosition = player.getCurrentPosition();
			player.seekTo(currentPosition + amountMillis);
		}
	}

	/**
	 * Returns the resume position when not prepared.
	 */
	final synchronized int getPosition() {
		int returnValue = resumePosition;
		if (isPrepared) {
			returnValue = player.getCurrentPosition();
		}
		return returnValue;
	}

	final synchronized void seekTo(int position) {
		if (isPrepared) {
			resumePosition = 0;
			player.seekTo(position);
		} else {
			resumePosition = position;
		}
	}

	final synchronized boolean isPlaying() {
		return isPrepared && player.isPlaying();
	}

	/**
	 * Starts playback, then a thread that broadcasts status every 500 ms.
	 */
	private void startPositionUpdates() {
		// Start playing right away
		this.play();

		if (progressThread != null) {
			progressThread.interrupt();
		}
		progressThread = new Thread(new PositionUpdater(this));
		progressThread.start();
	}

	/**
	 * Runs on the PositionUpdater thread; it leaves resumePosition alone, which a pending seek needs.
	 * When not prepared, only IS_PLAYING false is sent, without position or URI.
	 */
	final void broadcastStatus() {
		if (player != null) {
			if (isPrepared) {
				final int duration = player.getDuration();

				final int position = player.getCurrentPosition();
				final boolean isPlaying = player.isPlaying();

				Intent messageIntent = new Intent("tc.tangcha.book.playback.UPDATE");
				messageIntent.putExtra("tc.tangcha.book.playback.IS_PLAYING", isPlaying);
				messageIntent.putExtra("tc.tangcha.book.playback.POSITION",
						position);
				messageIntent.putExtra("tc.tangcha.book.playback.URI", currentUri);
				getApplicationContext().sendBroadcast(messageIntent);
			} else {
				Intent messageIntent = new Intent("tc.tangcha.book.playback.UPDATE");
				messageIntent.putExtra("tc.tangcha.book.playback.IS_PLAYING", false);
				getApplicationContext().sendBroadcast(messageIntent);
			}
		}
	}

	/**
	 * Every call at or above 3 broadcasts another Playback error.
	 */
	private void incrementErrorCount() {
		errorCount++;
		Log.e(TAG, "Media player increment error count:" + errorCount);
		if (errorCount >= 3) {
			// Broadcast open failure
			Intent messageIntent = new Intent("tc.tangcha.book.playback.ERROR");
			messageIntent.putExtra("tc.tangcha.book.playback.ERROR",
					ErrorType.Playback.ordinal());
			getApplicationContext().sendBroadcast(messageIntent);
		}
	}

	/**
	 * The main worker method, invoked asynchronously from the handler.
	 */
	protected final void handleAction(Intent intent) {
		// Ignore intents without an action
		if (intent == null || intent.getAction() == null) {
			return;
		}

		final String action = intent.getAction();

		if (action.equals("tc.tangcha.book.playback.PLAY_SINGLE")
				|| action.equals("tc.tangcha.book.playback.PLAY_ENTRY")) {
			currentUri = intent.getStringExtra("tc.tangcha.book.playback.URI");
			resumePosition = intent.getIntExtra("tc.tangcha.book.playback.SEEK_TO", 0);
			// The intent's URI and SEEK_TO replace the current ones, and the error budget restarts
			// at 0.
			playWithRetry(0);
		} else if (action.equals("tc.tangcha.book.playback.TOGGLE_PLAY")) {
			// 1. Check whether we are playing
			final boolean isNowPlaying = isPlaying();

			// 2. If we are playing state, pause it.
			if (isNowPlaying) {
				pausePlayback(false);
				// The copy keeps the extras, but its empty action matches no branch here, so
				// handling it has no effect.
				Intent tempIntent = new Intent(intent);
				tempIntent.setAction("");
				startService(tempIntent);
			} else { // else, start playing

				// If there is no URI, take it from the intent
				if (currentUri == null) {
					currentUri = intent
							.getStringExtra("tc.tangcha.book.playback.URI");
					resumePosition = intent.getIntExtra(
							"tc.tangcha.book.playback.SEEK_TO", 0);
				}

				// If we have an item, with a URI, start playing otherwise, do
				// nothing
				if (currentUri != null) {
					resumePlayback();
				}
			}
		} else if (action.equals("tc.tangcha.book.playback.RESUME_PLAYING")) {
			resumePlayback();
		} else if (action.equals("tc.tangcha.book.playback.PAUSE")) {
			final boolean isNowPlaying = isPlaying();
			// Only pause when actually playing
			if (isNowPlaying) {
				pausePlayback(intent.getBooleanExtra(
						"tc.tangcha.book.playback.KEEP_AUDIO_FOCUS", false));
			}
		} else if (action.equals("tc.tangcha.book.playback.BACK_30")) {
			seekBy(-30000);
		} else if (action.equals("tc.tangcha.book.playback.FORWARD_30")) {
			seekBy(30000);
		} else if (action.equals("tc.tangcha.book.playback.SEEK_TO")) {
			seekTo(intent.getIntExtra("tc.tangcha.book.playback.SEEK_TO", 0));
		} else if (action.equals("tc.tangcha.book.playback.STOP_PLAYBACK")) {
			// stopSelfResult only stops the service if startId belongs to the most recent start
			// request.
			this.stopSelfResult(startId);
		} else if (action.equals("tc.tangcha.book.playback.STATUS")) {
			broadcastStatus();
		} else if (action.equals("tc.tangcha.book.playback.CLEAR_PLAYER")) {
			// A playing service is kept alive.
			if (!isPlaying()) {
				this.stopSelfResult(startId);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started via startService; binding yields no interface.
		Log.w(TAG, "onBind called, but binding no longer supported.");
		return null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (isPrepared) {
			broadcastStatus();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.w(TAG, "onComplete()");

		synchronized (this) {
			if (!isPrepared) {
				Log.w(TAG,
						"MediaPlayer refused to play current item. Bailing on prepare.");
			}
		}

		// The next prepare starts from the beginning.
		resumePosition = 0;

		// Notify the application that we just reached the end of a media object
		Intent messageIntent = new Intent("tc.tangcha.book.playback.CHANGE");
		messageIntent.putExtra("tc.tangcha.book.playback.IS_COMPLETED", true);
		messageIntent.putExtra("tc.tangcha.book.playback.IS_PLAYING", false);
		messageIntent.putExtra("tc.tangcha.book.playback.URI", currentUri);
		getApplicationContext().sendBroadcast(messageIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		player = new MediaPlayer();

		player.setOnBufferingUpdateListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);

		/*
		 * Convenience class to help us request and abandon audio focus
		 */
		audioFocus = new AudioFocusHelper(
				getApplicationContext());

		/*
		 * Handle incoming phone calls.
		 */
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new PhoneCallListener(this);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// All intents are handled serially on this thread. Its looper is quit in onDestroy.
		final HandlerThread thread = new HandlerThread(
				"PlaybackService:WorkerThread");
		thread.start();

		looper = thread.getLooper();
		handler = new PlaybackHandler(this, looper);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "Service exiting");

		// Halts playback and drops focus before the updater thread is stopped. The wait for that
		// thread is at most 1000 ms.
		stop();

		if (progressThread != null) {
			progressThread.interrupt();
			try {
				progressThread.join(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "", e);
			}
		}

		synchronized (this) {

			if (player != null) {
				// A player that never started has its listeners cleared first; either way it is released.
				if (playbackStarted) {
					player.release();
				} else {
					// Unregister callbacks to prevent leakage.
					player.setOnBufferingUpdateListener(null);
					player.setOnCompletionListener(null);
					player.setOnErrorListener(null);
					player.setOnInfoListener(null);
					player.setOnPreparedListener(null);
					player.setOnSeekCompleteListener(null);
					player.release();
				}
				// With player null, a later onPrepared leaves isPrepared false.
				player = null;
			}
		}

		// Messages still queued on the worker thread are dropped.
		looper.quit();
		executor.shutdown();

		stopForeground(true);

		getApplicationContext().sendBroadcast(
				new Intent("tc.tangcha.book.playback.CLOSE"));

		// Disable call listener
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "onError(" + what + ", " + extra + ")");

		synchronized (this) {
			if (!isPrepared) {
				Log.w(TAG,
						"MediaPlayer refused to play current item. Bailing on prepare.");
			}
		}

		// reset returns the player to idle. Returning true marks the error handled, so
		// onCompletion is not called. After the third error, false lets MediaPlayer call
		// onCompletion.
		synchronized (this) {
			isPrepared = false;

			player.reset();
		}

		incrementErrorCount();

		if (errorCount < 3) {
			playWithRetry(errorCount);
			return true;
		}

		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "onInfo(" + what + ", " + extra + ")");
		// Informational events are only logged.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Synchronize access to player (with UI thread)
		synchronized (this) {
			if (player != null) {
				isPrepared = true;
			}
		}

		// With a resume position, playback starts in onSeekComplete after the seek; otherwise it
		// starts now.
		if (resumePosition > 0) {
			mp.seekTo(resumePosition);
		} else {
			startPositionUpdates();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Only the resume seek from onPrepared starts playback. Other seeks clear resumePosition
		// first.
		if (resumePosition > 0) {
			resumePosition = 0;
			startPositionUpdates();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// All intents get forwarded to the handler automatically

		Message msg = handler.obtainMessage();
		// startId travels in arg1. On a START_STICKY restart the intent is null, and handleAction
		// ignores it.
		msg.arg1 = startId;
		msg.obj = intent;

		handler.sendMessage(msg);
		return START_STICKY;
	}
}
