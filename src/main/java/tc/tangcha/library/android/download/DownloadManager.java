/*
 * Keeps the download tasks by id in a synchronized map and creates HttpDownloadTasks, which begin
 * downloading as soon as they are constructed.
 */
package tc.tangcha.library.android.download;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tc.tangcha.util.StoragePaths;

public final class DownloadManager {
	/**
	 * Created under the cache directory when the class loads.
	 */
	public static final String networkDir = StoragePaths.ensureDir(StoragePaths
			.getCacheDir() + "/network");
	private Map tasks;

	public DownloadManager() {
		tasks = Collections.synchronizedMap(new HashMap());
	}

	public final synchronized DownloadTask createTask(long id, String namePrefix,
			String url, Map headers, String savePath) throws MalformedURLException {
		// A task still in state 0, downloading, blocks a new one and the caller gets null; a task
		// in any other state is dropped and replaced.
		if (tasks.containsKey(id)) {
			DownloadTask downloadtask = (DownloadTask) tasks.get(Long
					.valueOf(id));
			if (downloadtask.getState() == 0)
				return null;

			remove(id);
		}
		HttpDownloadTask httpdownloadTask = new HttpDownloadTask(id, namePrefix,
				new URL(url), headers, savePath);
		tasks.put(id, httpdownloadTask);
		return httpdownloadTask;
	}

	public final synchronized void removeFinished() {
		// Works on a copy of the keys so entries can be removed while looping; every state except
		// 0 is removed, paused tasks included.
		Long[] ids = (Long[]) tasks.keySet().toArray(
				new Long[tasks.size()]);
		for (Long id: ids){
			DownloadTask downloadtask = (DownloadTask) tasks.get(id);
			if (downloadtask != null && downloadtask.getState() != 0)
				tasks.remove(id);
		}

	}

	public final void remove(long id) {
		tasks.remove(Long.valueOf(id));
	}

	public final Collection getTasks() {
		return tasks.values();
	}

	public final DownloadTask getTask(long id) {
		return (DownloadTask) tasks.get(Long.valueOf(id));
	}
}
