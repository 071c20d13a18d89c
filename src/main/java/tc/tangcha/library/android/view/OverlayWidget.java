/*
 * Transparent view layered above the page. For the current page's layout in the shared PageCache,
 * it paints the bookmark icon and the text selection; when the color profile is 0 it then adds a
 * nine-patch over the whole view. During a bookmark pull the icon follows the pull and the
 * selection is not drawn. At rest the icon appears only when a non-deleted Note exists for the
 * current page and the environment is not busy.
 */
package tc.tangcha.library.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.model.store.Note;
import tc.tangcha.model.store.ReaderState;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.callbacks.SyncManager;

public class OverlayWidget extends View {
    private final String tag;

    public OverlayWidget(Context context) {
        super(context);
        this.tag = getClass().getSimpleName();
    }

    public OverlayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tag = getClass().getSimpleName();
    }

    public final void invalidateOverlay() {
        // postInvalidate queues onDraw on the UI thread, so this method and its two aliases can be
        // called from any thread.
        postInvalidate();
    }

    /** Same as invalidateOverlay. */
    public final void repaint() {
        invalidateOverlay();
    }

    /** Same as invalidateOverlay. */
    public final void refresh() {
        invalidateOverlay();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean enabled = true;
        super.onDraw(canvas);
        PageCache sharedPageCache = PageCache.getInstance();
        AppEnvironment environment = AppEnvironment.instance;
        // The page layer is skipped until the cache holds a layout for the current page; the
        // nine-patch below is still drawn.
        LayoutState page = sharedPageCache.getPage(environment.getCurrentPage());
        if (page != null) {
            // Needs AppHolder.instance to be non-null with a LineStepper pageText, and a
            // BookPageProvider for the selection step.
            LineStepper textPage = (LineStepper) AppHolder.instance.pageText;
            if (textPage != null) {
                // While the bookmark is pulled, the icon's bottom edge sits at ReaderState.pullDistance and selection
                // drawing is suppressed.
                if (ReaderState.dragging) {
                    enabled = false;
                    // In both positions the x puts the icon's center on the right margin line:
                    // left edge = width - rightMargin - iconWidth / 2.
                    canvas.drawBitmap(Note.loadIcon(), getWidth() - (textPage.getRightMargin() + (float) (Note.loadIcon().getWidth() / 2)), ReaderState.pullDistance - Note.loadIcon().getHeight(), null);
                } else if (!AppEnvironment.instance.isBusy()) {
                    Note note = Note.findAt(AppEnvironment.instance.getCurrentPage());
                    if (note != null && !note.isDeleted()) {
                        // At rest y = -iconHeight / 4, so the top quarter of the icon sits above
                        // the view and three quarters show.
                        canvas.drawBitmap(Note.loadIcon(), getWidth() - (textPage.getRightMargin() + (float) (Note.loadIcon().getWidth() / 2)), -Note.loadIcon().getHeight() / 4, null);
                    }
                }

                // Only display the selection helper if we are not loading a page
                if (enabled) {
                    BookPageProvider pageProvider = (BookPageProvider) textPage;
                    // A new CanvasRenderer wraps this draw's canvas, so its drawnTexts set starts
                    // empty on each frame.
                    pageProvider.getSelectionHelper().draw(new CanvasRenderer(canvas, getWidth(), getHeight()), page);
                }
            }
        }

        // This overlay goes on top of everything drawn above, stretched to the view's full size.
        if (SyncManager.getAccount().colorProfile.get() == 0) {
            NinePatchDrawable patch = (NinePatchDrawable) getResources().getDrawable(2130837561);
            patch.setDither(true);
            patch.setBounds(0, 0, getWidth(), getHeight());
            patch.draw(canvas);
        }
    }
}
