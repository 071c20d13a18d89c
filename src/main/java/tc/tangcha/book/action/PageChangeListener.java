/*
 * Reacts to a received reading position by seeking the reading activity to it, but only when it
 * differs from the book's stored position.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.activity.ReadingActivity;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.text.layout.ContentItem;

final class PageChangeListener implements PageChangeCallback {
    final SyncAction owner;

    PageChangeListener(SyncAction action) {
        this.owner = action;
    }

    @Override
    public final void onPageChanged(ContentItem page) {
        if (page != null) {
            int pageIndex = PagerManager.getInstance().findPageIndex(page);
            ContentItem firstPage = this.owner.owner.currentBook.book.getStoredPosition();
            int firstIndex = 0;
            if (firstPage != null)
                firstIndex = PagerManager.getInstance()
                        .findPageIndex(firstPage);
            // Both positions are compared as pager indexes, and a missing stored position counts
            // as 0: stored 12 and incoming 12 cause no seek, incoming 15 seeks to 15. The host
            // must be a ReadingActivity.
            if (pageIndex != firstIndex)
                ((ReadingActivity) this.owner.host).seekToPosition(pageIndex);
        }
    }
}
