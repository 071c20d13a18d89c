package tc.tangcha.library.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import tc.tangcha.book.activity.GalleryActivity;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.model.store.ReaderState;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

/**
 * Pager for book pages. Every child must be a PagerView, because the child loops cast without
 * checking.
 */
public class BookWidget extends BoundaryViewPager {
    private final PageCache pageCache;
    /** Uptime until which a drag past the last page opens no further gallery. */
    private long galleryBlockedUntil;

    public BookWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pageCache = PageCache.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    // Past the last page the gallery opens if the book has images, otherwise a message is shown.
    private void checkPageBoundary(int offset) {
        if (getAdapter() == null) {
            return;
        }
        // An offset equal to the count is one past the last page, and a negative offset is before
        // the first. Any other offset only moves the pager.
        if (offset == getAdapter().getCount()) {
            boolean isLast = true;

            // While PagerManager.loading is set the gallery never opens, so the end-of-book
            // message is shown instead.
            if (!PagerManager.loading) {
                ReaderView bookView = (ReaderView) AppHolder.instance;
                if (bookView != null) {
                    List nav = bookView.currentBook.listeners;
                    if (nav != null && nav.size() > 0) {
                        isLast = false;
                        Intent intent = new Intent(getContext(), GalleryActivity.class);
                        intent.putExtra("GalleryIndex", 0);
                        getContext().startActivity(intent);
                    }
                }
            }

            if (isLast) {
                showMessage(2131099737);
            }
        } else if (offset < 0) {
            showMessage(2131099736);
        }
    }

    @Override
    protected final void onLeftEdge() {
        showMessage(2131099736);
    }

    /**
     * If several children report the same index, the last one found is reloaded.
     */
    public final void refreshPage(int index) {
        PagerView view = null;

        for (int i = 0; i < getChildCount(); i++) {
            PagerView bookPage = (PagerView) getChildAt(i);
            if (bookPage.getPageIndex() == index) {
                view = bookPage;
            }
        }

        if (view != null) {
            view.reloadPage();
        }
    }

    @Override
    protected final void onRightEdge() {
        // Does nothing until the environment is ready.
        if (!AppEnvironment.instance.isReady()) {
            return;
        }

        boolean isLast = true;

        // This is the same gallery-or-message choice as checkPageBoundary, so keep the two in
        // step.
        if (!PagerManager.loading) {
            ReaderView bookView = (ReaderView) AppHolder.instance;
            if (bookView != null) {
                List nav = bookView.currentBook.listeners;
                if (nav != null && nav.size() > 0) {
                    isLast = false;
                    Intent intent = new Intent(getContext(), GalleryActivity.class);
                    intent.putExtra("GalleryIndex",  0);
                    // Every move of the drag comes here; like the message, the gallery opens at
                    // most once a second.
                    if (SystemClock.uptimeMillis() >= galleryBlockedUntil) {
                        galleryBlockedUntil = SystemClock.uptimeMillis() + 1000L;
                        getContext().startActivity(intent);
                    }
                }
            }
        }

        if (isLast) {
            showMessage(2131099737);
        }
    }

    /**
     * The shared cache is cleared before the children reload, so the pages they lay out stay in
     * it; all of them are refreshed afterwards.
     */
    public final void reloadAll() {
        this.pageCache.clear();
        for (int i = 0; i < getChildCount(); i++) {
            ((PagerView) getChildAt(i)).reloadPage();
        }
        updateChildren();
    }

    /**
     * Drops the laid-out pages of the previous book. Safe off the UI thread: it touches no view.
     */
    public final void reset() {
        this.pageCache.clear();
    }

    public final void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            ((PagerView) getChildAt(i)).refresh();
        }
    }

    public final void renderPage() {
        // Paints the current text view onto an off-screen canvas sized like this widget
        AppHolder bookView = AppHolder.instance;
        // Nothing is painted when there is no app holder or no text view.
        if (bookView != null) {
            PageText textPage = bookView.pageText;
            if (textPage != null) {
                CanvasRenderer paintTarget = new CanvasRenderer(new Canvas(), getWidth(), getHeight());
                textPage.paint(paintTarget);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Needs AppHolder.instance to be a non-null ReaderView whose pageText is a
        // BookPageProvider. Interception is blocked while a selection is active or the bookmark
        // is pulled.
        return ((BookPageProvider)((ReaderView)AppHolder.instance).pageText).getSelectionHelper().isInactive() && !ReaderState.dragging && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Volume keys page only when the setting is on. The key is consumed even with no reader
        // view, so the system volume stays unchanged.
        if (SyncManager.getAccount().flipByVolume.get()) {
            ReaderView bookView = (ReaderView) AppHolder.instance;
            if (key == KeyEvent.KEYCODE_VOLUME_UP) {
                if (bookView != null) {
                    bookView.runAction("previousPage");
                }
                return true;
            } else if (key == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (bookView != null) {
                    bookView.runAction("nextPage");
                }
                return true;
            }
        }

        return super.onKeyDown(key, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            this.pageCache.setSize(w, h);
            // The provider measures with a painter of the page size before any page is drawn.
            ReaderView bookView = (ReaderView) AppHolder.instance;
            if (bookView != null) {
                bookView.pageProvider.setRenderer(new CanvasRenderer(new Canvas(), w, h));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, without passing the event on, when there is no reader, no provider, an
        // active selection or a bookmark pull.
        boolean handled = false;
        ReaderView bookView = ((ReaderView) AppHolder.instance);
        if (bookView != null) {
            BookPageProvider pageProvider = (BookPageProvider) bookView.pageText;
            if (pageProvider != null) {
                handled = pageProvider.getSelectionHelper().isInactive() && !ReaderState.dragging;
                if (handled) {
                    // Each move notifies the environment before the pager handles the drag.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        AppEnvironment.instance.onPageDrag();
                    }
                    handled = super.onTouchEvent(event);
                }
            }
        }
        return handled;
    }

    @Override
    public void removeAllViews() {
        // Each page is cleared before the views are detached.
        for (int i = 0; i < getChildCount(); i++) {
            PagerView bookPage = (PagerView) getChildAt(i);
            bookPage.clearPage();
        }
        super.removeAllViews();
    }

    @Override
    public void setCurrentItem(int item) {
        // The boundary check runs first, with the requested index, which may be out of range.
        checkPageBoundary(item);
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        checkPageBoundary(item);
        super.setCurrentItem(item, smoothScroll);
    }
}
