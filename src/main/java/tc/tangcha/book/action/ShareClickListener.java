/*
 * Handles a click on the popup's share button by running the reader's "selectionShare" action,
 * then closing the popup, resetting the handles and redrawing the overlay.
 */
package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.library.android.view.SelectionHandles;

final class ShareClickListener implements android.view.View.OnClickListener {
    final SelectionPopupAction owner;
    final SelectionHandles handles;

    ShareClickListener(SelectionPopupAction action, SelectionHandles handles) {
        owner = action;
        this.handles = handles;
    }

    @Override
    public final void onClick(View v) {
        // Runs first, while the selection handles are still set.
        owner.reader.runAction("selectionShare");
        owner.popup.dismiss();
        handles.resetHandles();
        owner.reader.overlay.invalidateOverlay();
    }
}
