package tc.tangcha.library.android.view;

import java.util.Map;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import tc.tangcha.library.text.layout.LayoutState;

/**
 * Page state is cached per page index. The cache as a whole is tied to one width and height, which
 * setSize records.
 */
public final class PageCache {

    /**
     * Capacity of the page map.
     */
    private final int maxSize = 20;

    /**
     * The cached pages.
     */
    final Map pages;

    /**
     * Initialise a new {@code PageCache}.
     */
    public PageCache() {
        pages = new ConcurrentLinkedHashMap.Builder<>().maximumWeightedCapacity(maxSize).build();
    }

    private static PageCache instance;

    /**
     * The first call creates the shared cache. Later calls return that same instance.
     */
    public static PageCache getInstance() {
        if (instance == null) {
            instance = new PageCache();
        }
        return instance;
    }

    /**
     * Obtains the state for the specified page index, if it has been cached.
     *
     * @param page index of the page to obtain.
     * @return an {@link tc.tangcha.library.text.layout.LayoutState}, or {@code null} if the page has not been cached.
     */
    public final LayoutState getPage( final int page ) {
        final LayoutState state;

        // The int index is boxed, so keys are Integer values.
        state = (LayoutState) pages.get(page);

        return state == null ? null :  state;
    }

    int width, height;

    /**
     * Marks the cache as invalid if its parameters are not current.
     */
    public final synchronized void setSize( final int width, final int height ) {
        // An unchanged size keeps every cached page. A change in either dimension drops them all.
        if (this.width != width || this.height != height) {
            // The size fields and the clear change under the map's monitor, the same lock that
            // clear() takes.
            synchronized (pages) {
                this.width = width;
                this.height = height;

                pages.clear();
            }
        }
    }

    /**
     * Discards all cached state.
     */

    public final synchronized void clear() {
        synchronized (pages) {
            this.pages.clear();
        }
    }
}
