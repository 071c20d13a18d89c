/*
 * Keeps download tasks, BookItems keyed by id, in a map guarded by lock and persisted with Kryo to
 * a file in the app's cache directory. addTask and removeTask change the map, rewrite the whole
 * file, then notify Observers with an IndexedValue whose index is 0 for an addition and 1 for a
 * removal. Progress bars are bound per id so the static applyStatus can show a task's state. The
 * constructor publishes the newest manager as the shared instance, so one must exist before
 * applyStatus or getInstance is used.
 */
package tc.tangcha.model.book;

import android.content.Context;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import tc.tangcha.book.widget.SectorProgressBar;

public final class DownloadManager extends Observable
{

		/**
		 * Replaced by the map read in loadTasks; every access in this class holds lock.
		 */
		private Map tasks = new HashMap();

		private static DownloadManager instance = null;
		/**
		 * Bars keyed by task id; a bar's tag records the id it was last bound to.
		 */
		private final Map progressBars = Collections.synchronizedMap(new HashMap());
		private boolean loaded = false;
		private final Object lock = new Object();
		private final String cachePath;
		
		public DownloadManager(Context context)
		{
				cachePath = context.getCacheDir().getAbsolutePath() + File.separator + "/.download.queue";
				instance = this;
		}
		
		/**
		 * A bar rebound to another id keeps its old entry, but its tag then names the new id, so a
		 * lookup by the old id returns null.
		 */
		private SectorProgressBar findProgressBar(long id)
		{
			synchronized (progressBars)
			{
					SectorProgressBar bar = (SectorProgressBar) progressBars.get(Long.valueOf(id));
					if (bar != null)
					{
							Object tag = bar.getTag();
							if (tag != null && id == ((Long) tag).longValue())
									return bar;
					}
					return null;
			}
		}

		public static DownloadManager getInstance()
		{
				return instance;
		}

		/**
		 * Stores the status on the item and shows its drawable; progress is shown only while
		 * downloading, and other states reset the bar to 0.
		 */
		public static void applyStatus(BookItem item, DownloadStatus status)
		{
				int resId;

				SectorProgressBar bar = instance.findProgressBar(item.id);
				
				switch (status)
				{
						case DOWNLOADING:
								resId = 2130837701;
								item.setStatus(DownloadStatus.DOWNLOADING);
								break;
						case PENDING:
								resId = 2130837702;
								item.setStatus(DownloadStatus.PENDING);
								break;
						case STOPPED:
								resId = 2130837703;
								item.setStatus(DownloadStatus.STOPPED);
								break;
						default:
								resId = 2130837702;
								break;
				}
				if (bar != null)
				{
						bar.setStatusDrawableResId(resId);
						if (item.getStatus() == DownloadStatus.DOWNLOADING)
								bar.setProgress(item.getProgress());
						else
								bar.setProgress(0);
				}
		}

		public final BookItem getTask(long id)
		{
				synchronized (lock)
				{
						return (BookItem) tasks.get(id);
				}
		}

		public final void bindProgressBar(long id, SectorProgressBar bar)
		{
				if (bar != null)
				{
						synchronized (progressBars)
						{
								bar.setTag(Long.valueOf(id));
								progressBars.put(Long.valueOf(id), bar);
						}
				}
		}

		/**
		 * A duplicate id is ignored, with no save and no notification. Saving and notifying happen
		 * after lock is released, and saveTasks takes it again.
		 */
		public final void addTask(BookItem item)
		{
				boolean added = false;
				synchronized (lock)
				{
						if (!tasks.containsKey(item.id))
						{
								tasks.put(item.id, item);
								added = true;
						}
				}
				if (added)
				{
						saveTasks();
						setChanged();
						notifyObservers(new IndexedValue(0, item));
				}
		}

		/**
		 * Reads the file at most until one read succeeds, and only while the map is empty;
		 * otherwise it returns the current map. The internal map itself is returned.
		 */
		public final Map loadTasks()
		{
			synchronized (lock)
			{
					Map map;
					if (!loaded && tasks.size() <= 0)
					{
							File file = new File(cachePath);
							Kryo kryo = new Kryo();
							kryo.register(HashMap.class);
							kryo.register(BookItem.class);
							Input input = null;
							try
							{
									// A missing file leaves loaded false, so a later call retries
									// while the map stays empty.
									if (file.exists())
									{
											input = new Input(new FileInputStream(file));
											tasks = (Map) kryo.readObject(input, HashMap.class);
											if (tasks != null)
												loaded = true;
									}
							}
							catch (ClassCastException e)
							{
									Log.e("Tangcha.RemoteBookManager", "Uncorrect local cache", e);
							}
							catch (FileNotFoundException e)
							{
									Log.e("Tangcha.RemoteBookManager", "Cannot open the cache file", e);
							}
							catch (KryoException e)
							{
									// A file that fails to deserialize is deleted, so later loads
									// start empty.
									file.delete();
									Log.e("Tangcha.RemoteBookManager", "Error to deserialize", e);
							}
							catch (IOException e)
							{
									Log.e("Tangcha.RemoteBookManager", "Error to read cache", e);
							}
							finally
							{
								if (input != null)
										input.close();
							}
							// A read that yields null falls back to an empty map.
							if (tasks == null)
									tasks = new HashMap();
							map = tasks;
					}
					else
						map = tasks;
					return map;
			}
		}

		public final boolean containsTask(long id)
		{
				synchronized (lock)
				{
						return tasks.containsKey(id);
				}
		}

		/**
		 * Overwrites the file with the whole map; failures are only logged, so callers are not
		 * told.
		 */
		public final void saveTasks()
		{
			synchronized (lock)
			{
					Kryo kryo = new Kryo();
					kryo.register(HashMap.class);
					kryo.register(BookItem.class);
					Output output = null;
			    File file = new File(cachePath);
			    try
			    {
							if (!file.exists())
									file.createNewFile();
							output = new Output(new FileOutputStream(file));
							kryo.writeObject(output, tasks);
							output.flush();
			    }
			    catch (FileNotFoundException e)
			    {
							Log.e("Tangcha.RemoteBookManager", "Cannot open the cache file", e);
			    }
			    catch (KryoException e)
			    {
							Log.e("Tangcha.RemoteBookManager", "Error to read cache", e);
			    }
			    catch (IOException e)
			    {
							Log.e("Tangcha.RemoteBookManager", "Error to read cache", e);
			    }
					finally
					{
						if (output != null)
								output.close();
					}
			}
		}

		/**
		 * Only a task that existed triggers a save and a notification with index 1.
		 */
		public final void removeTask(long id)
		{
				BookItem removed;
				synchronized (lock)
				{
						removed = (BookItem) tasks.remove(Long.valueOf(id));
				}
				if (removed != null)
				{
						saveTasks();
						setChanged();
						notifyObservers(new IndexedValue(1, removed));
				}
		}

		/**
		 * Only the mapping is removed; the bar keeps its tag.
		 */
		public final void unbindProgressBar(long id)
		{
				synchronized (progressBars)
				{
						progressBars.remove(Long.valueOf(id));
				}
		}
}
