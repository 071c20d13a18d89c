/*
 * Shows the bookshelf as an ordered list of Long ids, each a book's created time or a download
 * task's id. The saved order is loaded from the "order" file with Kryo and merged with BookCache
 * and DownloadManager contents. Drag drops and Observer updates then change it, and saveCache
 * writes it back. getView resolves each id to a Book or a BookItem. Book covers load on a single
 * worker (CoverLoader) and come back through the handler (CoverUpdater). coverTargets drops stale
 * results, and a read/write lock guards bookIds.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.DragableFrameLayout;
import tc.tangcha.book.widget.SectorProgressBar;
import tc.tangcha.book.widget.ReorderListener;
import tc.tangcha.book.widget.drag.DragLayer;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.book.DownloadStatus;
import tc.tangcha.model.book.IndexedValue;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.util.ScreenUtils;

public final class BookListAdapter extends BaseAdapter implements Observer, ReorderListener {
	private CountListener countListener;
	/**
	 * Display order of ids, where the adapter position is the list index; every entry is read back
	 * as a Long.
	 */
	List bookIds = new ArrayList();
	boolean editMode = false;
	/**
	 * Writers (sync, drops, observer updates) take the write lock; count, item lookup and saving
	 * take the read lock.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * At most one worker thread, which ends after one idle second, and an unbounded queue, so
	 * cover loads run one at a time in the order requested.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Which id each recycled cover view should currently show; weak keys let discarded views drop
	 * out, and loaders compare against it to skip work for a view that was rebound.
	 */
	final Map coverTargets = Collections.synchronizedMap(new WeakHashMap<ImageView, Long>());
	final LruCache cache = new BitmapLruCache(this);
	private final String tag = getClass().getSimpleName();
	/**
	 * Created on the constructing thread, so covers posted through it are applied there.
	 */
	Handler handler = new Handler();
	AQuery imageLoader;
    private String cachePath;
	final LayoutInflater inflater;
	View.OnLongClickListener longClickListener;
	View.OnClickListener clickListener;
	Fragment fragment;

    /**
     * Order matters: both stores are reloaded and the saved order is read before syncBooks, so the
     * saved order is kept and only unseen ids are appended.
     */
    public BookListAdapter(Fragment fragment, DragLayer dragLayer) {
        this.imageLoader = new AQuery(fragment.getActivity());
        this.cachePath = fragment.getActivity().getFilesDir().getAbsolutePath() + "/order";

        BookCache.getInstance().reload();
		DownloadManager.getInstance().loadTasks();
        loadCache();
        syncBooks();

        BookCache.getInstance().addObserver(this);
        DownloadManager.getInstance().addObserver(this);
        this.longClickListener = dragLayer;
        this.clickListener = dragLayer;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
	}
	
    @SuppressWarnings("unchecked")
    private boolean loadCache() {
        boolean isDirty = false;
        Kryo kryo = new Kryo();
        kryo.register(ArrayList.class);
        File file = new File(cachePath);
        
    	Input input = null;
    	try {
    		if (!file.exists())
    			return isDirty;
			input = new Input(new FileInputStream(file));
			bookIds = (List) kryo.readObject(input, ArrayList.class);
			isDirty = bookIds != null;
		} catch (ClassCastException e) {
			Log.e(tag, "Uncorrect local cache", e);
		} catch (FileNotFoundException e) {
			Log.e(tag, "Cannot open the cache file", e);
		} catch (KryoException e) {
			// Delete cache when it failed to deserialize
			file.delete();
			Log.e(tag, "Error to deserialize", e);
		} finally {
			if (input != null)
				input.close();
		}
    	
        // readObject can yield null, so fall back to an empty list that later code can call
        // methods on.
        if (bookIds == null)
        	bookIds = new ArrayList();

        return isDirty;
    }

	/**
	 * Appends book ids, then task ids, that are not yet listed, keeping the existing order in
	 * front, and then prunes ids that match neither store.
	 */
	private void syncBooks() {
		lock.writeLock().lock();
		Map tasks = DownloadManager.getInstance().loadTasks();
		Map books = BookCache.getInstance().getBooks();
		
		// Add new books
		for (Book book : (Collection<Book>) books.values()) {
			if (!bookIds.contains(book.getCreatedTime())) {
				bookIds.add(book.getCreatedTime());
			}
		}
		for (BookItem item : (Collection<BookItem>) tasks.values()) {
			if (!bookIds.contains(item.id)) {
				bookIds.add(item.id);
			}
		}
		
		// Drop ids that belong to neither a book nor a task
		if (bookIds.size() > books.size() + tasks.size()) {
			// i advances only when an id is kept, because remove(i) shifts the next id into slot
			// i.
			for (int i=0;i<bookIds.size();) {
				long bookId = (Long)bookIds.get(i);
				if (books.containsKey(bookId) || tasks.containsKey(bookId))
					i++;
				else
					bookIds.remove(i);
			}
			
			Iterator iterator = bookIds.iterator();
			while (iterator.hasNext()) {
				String bookIdStr = "" + (Long)iterator.next();
			}
		}
		lock.writeLock().unlock();
		// Notified after unlocking, so the listener's getCount sees the finished list.
		notifyDataSetChanged();
	}

	@Override
	public final void onDropAfter(int oldPos, int currentPos) {
		lock.writeLock().lock();
		String message = "drop #" + oldPos + " after #" + currentPos;
		// Nothing moves when dropped on itself or when it already sits right after the target.
		if (oldPos != currentPos && oldPos != currentPos + 1) {
			long bookid = (Long)bookIds.get(oldPos);
			bookIds.remove(oldPos);
			int index = currentPos+1;
			// Removing an earlier item shifts the target down by one, so the insert index drops
			// with it.
			if (oldPos < currentPos)
				index--;
			if (index >= bookIds.size())
				bookIds.add(bookid);
			else
				bookIds.add(index, bookid);
			notifyDataSetChanged();
		}
		lock.writeLock().unlock();
	}

	public final void setCountListener(CountListener listener) {
		countListener = listener;
	}

	public final boolean isEditMode() {
		return this.editMode;
	}

	/**
	 * Overwrites the order file with the whole list; the read lock keeps writers from changing the
	 * list while it is serialized, and the next construction reads it back in loadCache.
	 */
	public final void saveCache() {
		lock.readLock().lock();
		Kryo kryo = null;
		Output output = null;
		kryo = new Kryo();
		kryo.register(ArrayList.class);
		File file = new File(cachePath);
		try {
			if (!file.exists())
				file.createNewFile();
			output = new Output(new FileOutputStream(file));
			kryo.writeObject(output, bookIds);
			output.flush();
		} catch (FileNotFoundException e) {
			Log.e(tag, "Cannot open the cache file", e);
		} catch (IOException e) {
			Log.e(tag, "Error to read cache", e);
		} catch (KryoException e) {
			Log.e(tag, "Error to read cache", e);
		} finally {
			if (output != null)
				output.close();
		}
		lock.readLock().unlock();
    }

	@Override
	public final void onDropBefore(int currentPosition, int targetPosition) {
		String message = "drop #" + currentPosition + " before #" + targetPosition;
		lock.writeLock().lock();
		// Skips drops onto itself or onto the slot the item already precedes.
		if (currentPosition != targetPosition && currentPosition != targetPosition - 1) {
			long bookid = (Long)bookIds.get(currentPosition);
			bookIds.remove(currentPosition);
			if (currentPosition < targetPosition) {
				targetPosition--;
			}
			if (targetPosition >= bookIds.size()) {
                bookIds.add(bookid);
			} else {
                bookIds.add(targetPosition, bookid);
			}
			notifyDataSetChanged();
		}
		lock.writeLock().unlock();
	}

	public final void enableEditMode() {
		editMode = true;
		notifyDataSetChanged();
	}

	public final void disableEditMode() {
		editMode = false;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		lock.readLock().lock();
		int count = bookIds.size();
		lock.readLock().unlock();
		return count;
	}

	@Override
	public final Object getItem(int position) {
		lock.readLock().lock();
		Object result = null;
		if (position >= 0 && position < bookIds.size()) {
			Long bookid = (Long)bookIds.get(position);
			if (bookid != null) {
				result = BookCache.getInstance().getBook(bookid.longValue());
				if (result == null)
					result = DownloadManager.getInstance().getTask(bookid.longValue());
			}
		}
		lock.readLock().unlock();
		return result;
	}
	
	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
		// A new view sizes its cover ImageView to the background nine-patch and pads it by that
		// patch's padding, so the cover sits inside the frame; the cover size computed later is
		// this size minus the padding.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bookitem, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.book_cover);
			DragableFrameLayout root = (DragableFrameLayout)convertView;
			NinePatchDrawable item_bg = (NinePatchDrawable)imageView.getBackground();
			Rect rect = new Rect();
			item_bg.getPadding(rect);
			imageView.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = item_bg.getIntrinsicWidth();
			lp.height = item_bg.getIntrinsicHeight();
			root.setOnDropListener(this);
		}
		BookItemHolder bookHolder = (BookItemHolder)convertView.getTag();
		if (bookHolder == null) {
			bookHolder = new BookItemHolder();
			bookHolder.titleView = (TextView)convertView.findViewById(R.id.book_title);
			bookHolder.subtitleView = (TextView)convertView.findViewById(R.id.book_notes);
			bookHolder.coverView = (ImageView)convertView.findViewById(R.id.book_cover);
			bookHolder.progressBar = (SectorProgressBar)convertView.findViewById(R.id.book_progress);
			bookHolder.progressBar.setStatusDrawableResId(R.drawable.clickable_download_status_pending);
			bookHolder.container = convertView.findViewById(R.id.book_index);
			convertView.setTag(bookHolder);

			bookHolder.container.setOnClickListener(clickListener);
		}
		bookHolder.position = position;
		// The container's tag carries the position for the shared click listener.
		bookHolder.container.setTag(position);
		// Only the last item gets 30dp bottom padding; the other branch resets it because views
		// are recycled.
		if (bookHolder.position == this.getCount()-1) {
			bookHolder.subtitleView.setPadding(0, 0, 0, ScreenUtils.dpToPx(30));
		} else {
			bookHolder.subtitleView.setPadding(0, 0, 0, 0);
		}
		
		// In edit mode the container is shown, and item click and long click are removed so they
		// cannot start a drag or open the book.
		if (editMode == true) {
			bookHolder.container.setVisibility(android.view.View.VISIBLE);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
		} else {
			bookHolder.container.setVisibility(android.view.View.GONE);
			convertView.setOnClickListener(clickListener);
			convertView.setOnLongClickListener(longClickListener);
		}
		Object obj = getItem(position);
		
		// Reset cover
		imageLoader.id(bookHolder.coverView).clear();
		if (obj instanceof Book) {
			Book book = (Book)obj;
			imageLoader.id(bookHolder.titleView).text(book.getTitle());
			imageLoader.id(bookHolder.subtitleView).text(book.getTagsString());
			
			// Load cover asynchronously
			coverTargets.put(bookHolder.coverView, book.getCreatedTime());
			WeakReference<ImageView> weakReference = new WeakReference(bookHolder.coverView);
			int width = bookHolder.coverView.getLayoutParams().width-bookHolder.coverView.getPaddingLeft()-bookHolder.coverView.getPaddingRight();
			int height = bookHolder.coverView.getLayoutParams().height-bookHolder.coverView.getPaddingTop()-bookHolder.coverView.getPaddingBottom();
			// A cache hit is applied at once; a miss queues a CoverLoader, which reads the saved
			// file or builds the cover.
			Bitmap bitmap = (Bitmap)cache.get(book.getCreatedTime());
			if (bitmap != null) {
				ImageView imageView = weakReference.get();
				if (imageView != null)
					imageView.setImageBitmap(bitmap);
			} else {
				executor.execute(new CoverLoader(this, weakReference, book, width, height));
			}
			// Book rows hide the progress bar and clear any touch delegate left from a task row on
			// this recycled view.
			bookHolder.progressBar.setVisibility(android.view.View.GONE);
			((android.view.View)bookHolder.progressBar.getParent()).setTouchDelegate(null);
		} else if (obj instanceof BookItem) {
			BookItem item = (BookItem)obj;
			imageLoader.id(bookHolder.titleView).text(item.title);
			imageLoader.id(bookHolder.subtitleView).text(item.tags);
			
			// Load cover asynchronously
			imageLoader.id(bookHolder.coverView).image(item.coverUrl, false, bookHolder.coverView.getLayoutParams().width-bookHolder.coverView.getPaddingLeft()-bookHolder.coverView.getPaddingRight(), 0);
			coverTargets.put(bookHolder.coverView, item.id);
			
			// Update progress bar
			bookHolder.progressBar.setVisibility(android.view.View.VISIBLE);
			DownloadStatus state = item.getStatus();
			// Statuses other than these three leave whatever drawable the bar last had.
			switch (state) {
			case DOWNLOADING:
				bookHolder.progressBar.setStatusDrawableResId(R.drawable.clickable_download_status_downloading);
				bookHolder.progressBar.setProgress(item.getProgress());
				break;
			case PENDING:
				bookHolder.progressBar.setStatusDrawableResId(R.drawable.clickable_download_status_pending);
				break;
			case STOPPED:
				bookHolder.progressBar.setStatusDrawableResId(R.drawable.clickable_download_status_stopped);
				break;
			default:
				break;
			}
			
			// Delegate the touch event of the progress for click
			SectorProgressBar progressBar = bookHolder.progressBar;
			android.view.View container = (android.view.View)progressBar.getParent();
			// Posted so the container is laid out and its size is known when the touch area is
			// set.
			container.post(new TouchAreaExpander(this, progressBar, container));

			bookHolder.progressBar.setOnClickListener(new DownloadClickListener(this, item));
			DownloadManager.getInstance().bindProgressBar(item.id, bookHolder.progressBar);
		}
		
		return convertView;
	}
	
	@Override
	public final void notifyDataSetChanged() {
		if (countListener != null) {
			countListener.onCountChanged(getCount());
		}
		super.notifyDataSetChanged();
	}

	@Override
	public final void update(Observable observable, Object data) {
		if (data != null) {
			IndexedValue indexedValue = (IndexedValue)data;
			long bookid;
			if (indexedValue.value instanceof Book)
				bookid = ((Book)indexedValue.value).getCreatedTime();
			else if (indexedValue.value instanceof BookItem)
				bookid = ((BookItem)indexedValue.value).id;
			else
				bookid = -1;
			
			if (bookid != -1)
				if (indexedValue.index == 0) {
					// Create
					lock.writeLock().lock();
					int index = bookIds.indexOf(bookid);
					if (index == -1) {
						bookIds.add(bookid);
					} else {
						// An id that is already present is removed and reinserted at the same
						// index, so its position stays the same.
						bookIds.remove(index);
						bookIds.add(index, bookid);
					}
					lock.writeLock().unlock();
					notifyDataSetChanged();
				} else if (indexedValue.index == 1) {
					// Remove
					lock.writeLock().lock();
					// The long argument boxes to Long, so this removes the matching id by value,
					// not by position.
					bookIds.remove(bookid);
					lock.writeLock().unlock();
					notifyDataSetChanged();
				}
		}
	}
}
