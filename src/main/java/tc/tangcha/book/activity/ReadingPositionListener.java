/*
 * Keeps the reader in step with page-change callbacks by mapping the reported content item to a
 * page index through the shared PagerManager and seeking only when that index differs from the
 * reader's current page.
 */
package tc.tangcha.book.activity;

import tc.tangcha.book.action.PageChangeCallback;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.text.layout.ContentItem;

final class ReadingPositionListener implements PageChangeCallback {

    final ReadingActivity activity;

    ReadingPositionListener(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageChanged(ContentItem item) {
        // A null item is ignored, and equal indexes skip a seek to the page already shown.
        if (item != null) {
            int itemPosition = PagerManager.getInstance().findPageIndex(item);
            int currentPosition = activity.reader.getCurrentPage();
            if (itemPosition != currentPosition) {
                activity.seekToPosition(itemPosition);
            }
        }
    }
}
