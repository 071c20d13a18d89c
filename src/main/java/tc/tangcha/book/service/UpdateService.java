package tc.tangcha.book.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import tc.tangcha.sync.callbacks.SyncManager;

/**
 * Service that registers the device, syncs messages and checks for updates,
 * waiting a short while for the update callback.
 */
public class UpdateService 
        extends IntentService {

	/**
	 * Shared with UpdateCallback: onHandleIntent waits on it and the callback calls notifyAll.
	 */
	static final Object LOCK = new Object();

	public UpdateService() {
		super("UpdateService");
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

        SyncManager.registerDevice(context);
		SyncManager.syncMessages(this);
		SyncManager.checkUpdates(this,
				new UpdateCallback(this),
				new StopServiceTask(this));
		
		// Block until ready to receive a notification
		synchronized (LOCK) {
			try {
				// Waits at most 5000 ms. It returns early on notify or interrupt, after which
				// IntentService may stop the service.
				LOCK.wait(5000);
			} catch (InterruptedException e) {
				// ignored
			}
		}
	}
}
