/*
 * Bound service that holds a DownloadManager and a list of DownloadCallback listeners. It counts
 * bound clients and stops itself once no client is bound and the manager has no unfinished tasks.
 * onBind increments the count, onUnbind decrements it and runs the idle check, and finishAll
 * notifies every listener before running the same check.
 */
package tc.tangcha.book.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tc.tangcha.library.android.download.DownloadManager;

public class DownloadService extends Service {

	private DownloadManager downloader = null;
	private int activeCount = 0;
	private List listeners = Collections.synchronizedList(new ArrayList());

	/**
	 * Finished tasks are removed first so they do not keep the service alive; for example, an
	 * unbind that leaves the count at 0 with only finished tasks stops the service.
	 */
	private void stopIfIdle() {
		downloader.removeFinished();
		if (activeCount <= 0 && downloader.getTasks().size() == 0) {
			stopSelf();
		}
	}

	/**
	 * Creates the manager here if onCreate has not set it yet.
	 */
	public final DownloadManager getDownloader() {
		if (downloader == null)
			downloader = new DownloadManager();
		return downloader;
	}

	public final void addListener(DownloadCallback listener) {
		listeners.add(listener);
	}

	public final void finishAll() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			DownloadCallback listener = (DownloadCallback) iterator.next();
			listener.onFinished();
		}
		stopIfIdle();
	}

	@Override
	public IBinder onBind(Intent intent) {
		activeCount += 1;
		return new DownloadBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new DownloadManager();
	}

	public final void removeListener(DownloadCallback listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		activeCount -= 1;
		stopIfIdle();
		// Returning false means onRebind is not requested.
		return false;
	}
}
