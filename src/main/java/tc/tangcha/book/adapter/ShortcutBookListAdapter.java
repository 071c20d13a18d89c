/*
 * Backs a list of books in a saved order. The constructor reloads BookCache and the download
 * tasks, restores the ordered id list from a Kryo file under the app's files dir, and then
 * reconciles that list with the cache. getView binds each row's title and cover, taking the cover
 * from the shared LruCache or queueing a CoverLoadTask on a single-thread executor. viewToBookId
 * ties each cover view to the book it was last bound to, so a load that finishes after its view
 * was reused can be told apart.
 */
package tc.tangcha.book.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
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
import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tc.tangcha.book.R;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;

/**
 * Lists books in a saved order. bookIds holds created-time ids (Long), not Book objects; getItem
 * resolves each id through BookCache first, then DownloadManager.
 */
public final class ShortcutBookListAdapter extends BaseAdapter
{
    /**
     * Starts empty and is replaced by loadCache when a saved order exists; its elements are Long
     * created-time ids.
     */
    List bookIds = new ArrayList();
    private final String tag = getClass().getSimpleName();
    /**
     * A single worker thread means cover loads run one at a time, in submission order.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Written by getView and consulted by work started on the executor thread, so access goes
     * through a synchronized wrapper.
     */
    final Map viewToBookId;
    /**
     * Keyed by Long created-time id; it holds bitmaps up to the 2 MiB byte budget of
     * ShortcutBitmapLruCache.
     */
    final LruCache bitmapCache;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the adapter must be
     * built on a thread that has one, normally the UI thread.
     */
    Handler handler;
    /**
     * AQuery bound to the constructor's context; here it is used only to set titles and to clear
     * cover images.
     */
    AQuery imageLoader;
    /**
     * Path of the saved order file, <files dir>/order.
     */
    private String cachePath;
    Context context;
    final LayoutInflater inflater;

    public ShortcutBookListAdapter(Context context) {
        // Maps each cover view to the book id it was last bound to, so late cover loads can be
        // discarded. Weak keys let dropped views be collected.
        this.viewToBookId = Collections.synchronizedMap(new WeakHashMap());
        this.bitmapCache = new ShortcutBitmapLruCache(this);
        this.handler = new Handler();
        this.imageLoader = new AQuery(context);
        // The order of these calls matters: refreshBooks reconciles the saved order against the
        // reloaded BookCache. this.context is still null during them.
        this.cachePath = context.getFilesDir().getAbsolutePath() + "/order";
        BookCache.getInstance().reload();
        DownloadManager.getInstance().loadTasks();
        this.loadCache();
        this.refreshBooks();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // Restores the saved book order from the local cache file.
    private boolean loadCache() {
        // Returns true only when the file exists and Kryo yields a non-null list. Every failure is
        // logged and reported as false, leaving bookIds either empty or as it was before.
        boolean loaded;
        // The labeled block lets the success path break out to the null check below, while every
        // other path returns directly.
        readCache : {
            loaded = false;
            Kryo kryo = new Kryo();
            kryo.register(ArrayList.class);
            File cacheFile = new File(this.cachePath);
            Input input = null;

            try {
                if(cacheFile.exists()) {
                    input = new Input(new FileInputStream(cacheFile));
                    // The file holds a Kryo-serialized ArrayList of ids. When the file is missing,
                    // bookIds keeps its initial empty list and the method returns false.
                    this.bookIds = (List)kryo.readObject(input, ArrayList.class);
                    loaded = this.bookIds != null;
                    break readCache;
                }

                loaded = false;
            } catch (ClassCastException e) {
                Log.e(this.tag, "Incorrect local cache", e);
                return false;
            } catch (FileNotFoundException e) {
                Log.e(this.tag, "Cannot open the cache file", e);
                return false;
            } catch (IOException e) {
                Log.e(this.tag, "Error to read cache", e);
                return false;
            } catch (KryoException e) {
                // A file that fails to deserialize is deleted, so the next start does not fail on
                // it again.
                cacheFile.delete();
                Log.e(this.tag, "Error to deserialize", e);
                return false;
            } finally {
                // The input is closed on every path. On an exception, bookIds keeps its earlier
                // value because readObject threw before assignment.
                if(input != null) {
                    input.close();
                }

            }

            // Reached only when the file was absent, so loaded is false here.
            return loaded;
        }

        // Kryo may return null; fall back to an empty list.
        if(this.bookIds == null) {
            this.bookIds = new ArrayList();
        }

        // Success path: loaded is true unless readObject returned null.
        return loaded;
    }

    // Adds cached books missing from the order and drops ids that are no longer cached.
    private void refreshBooks()
    {
        // The map's values supply ids to append; its keys are probed below with the same boxed
        // Long ids.
        Map map = BookCache.getInstance().getBooks();
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            Book book = (Book) iterator.next();
            // Ids not yet in the order are appended after the saved ones.
            if (!bookIds.contains(book.getCreatedTime())) {
                bookIds.add(book.getCreatedTime());
            }
        }
        // Pruning only runs when the list has more ids than the cache has books; e.g. 5 ids
        // against 3 cached books drops the 2 that are missing.
        if (bookIds.size() > map.size()) {
            for (int i = 0; i < bookIds.size();) {
                // Unboxing happens here, so a null element in bookIds would throw
                // NullPointerException.
                long bookId = (Long) bookIds.get(i);
                if (!map.containsKey(bookId)) {
                    // i is not advanced after a removal, so the element that shifts into slot i is
                    // still checked.
                    bookIds.remove(i);
                } else {
                    i++;
                }
            }

            iterator = bookIds.iterator();
            while (iterator.hasNext()) {
                long bookId = (Long) iterator.next();

                (bookId + "").toString();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts ids, not resolved books, so a row whose id resolves to nothing still takes a slot.
     */
    public final int getCount()
    {
        return bookIds.size();
    }

    public final Object getItem(int position)
    {
        Object item;
        // Out-of-range positions and null ids yield null instead of throwing.
        if (position >= 0 && position < bookIds.size()) {
            Long bookId = (Long) bookIds.get(position);
            if (bookId == null) {
                item = null;
            } else {
                item = BookCache.getInstance().getBook(bookId);
                if (item == null) {
                    // A book not in the cache may still be a download task. getView only draws
                    // items that are Book, so tasks get no title or cover.
                    item = DownloadManager.getInstance().getTask(bookId);
                }
            }
        } else {
            item = null;
        }
        return item;
    }

    public final long getItemId(int position)
    {
        // Every row reports id 0.
        return 0L;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            // Each newly inflated row sizes its cover to the nine-patch frame's intrinsic size,
            // padded by the frame's insets. The background must be a NinePatchDrawable.
            convertView = inflater.inflate(R.layout.image_listview_item, null);
            ImageView coverView = (ImageView) convertView.findViewById(R.id.book_item_cover);
            NinePatchDrawable coverBoxDrawable = (NinePatchDrawable) coverView.getBackground();
            Rect padding = new Rect();
            // getPadding fills the Rect with the nine-patch's content insets; for example, insets
            // of 10 on every side pad the cover by 10 px each way.
            coverBoxDrawable.getPadding(padding);
            coverView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // The params object is edited in place, and the new size takes effect when the freshly
            // inflated row is first laid out.
            layoutParams.width = coverBoxDrawable.getIntrinsicWidth();
            layoutParams.height = coverBoxDrawable.getIntrinsicHeight();
        }
        // A holder is made only for a view that has none; recycled views reuse theirs.
        ImageItemHolder holder = (ImageItemHolder) convertView.getTag();
        if (holder == null) {
            holder = new ImageItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.book_item_title);
            holder.coverView = (ImageView) convertView.findViewById(R.id.book_item_cover);
            convertView.setTag(holder);
        }
        Object item = getItem(position);
        // Items that are not a Book, whether null or a download task, skip all binding, and the
        // view is returned unchanged.
        if (item instanceof Book) {
            Book book = (Book) item;
            imageLoader.id(holder.titleView)
                    .text(book.getTitle());
            // Clears the old image first, so a recycled row does not show the previous book while
            // the new cover loads.
            imageLoader.id(holder.coverView)
                    .clear();
            ImageView coverView = holder.coverView;
            // The target bitmap size is the frame minus its padding; e.g. a 120×160 frame with
            // 10px insets gives 100×140.
            int width = holder.coverView.getLayoutParams().width
                    - holder.coverView.getPaddingLeft()
                    - holder.coverView.getPaddingRight();
            int height = holder.coverView.getLayoutParams().height
                    - holder.coverView.getPaddingTop()
                    - holder.coverView.getPaddingBottom();
            // The binding is recorded before the load starts, so CoverDisplayTask can tell whether
            // the view still shows this book.
            viewToBookId.put(coverView, book.getCreatedTime());
            // The cache key is the created-time id, the same value recorded in viewToBookId.
            Bitmap cacheBitmap = (Bitmap) bitmapCache.get(book.getCreatedTime());
            if (cacheBitmap != null) {
                // On a cache hit the bitmap is shown synchronously and no task is queued.
                coverView.setImageBitmap(cacheBitmap);
            } else {
                // Every miss queues its own task, so scrolling back and forth over uncached rows
                // can queue several loads for the same book before any of them finishes.
                executor.execute(new CoverLoadTask(this, book,
                        width, height, coverView));
            }
        }
        return convertView;
    }
}
