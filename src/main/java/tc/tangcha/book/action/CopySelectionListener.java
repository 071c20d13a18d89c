/*
 * Click handler for the copy button of the selection popup: runs the "selectionCopy" action, then
 * dismisses the popup, resets the selection handles and redraws the overlay, in that order.
 */
package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.library.android.view.SelectionHandles;

final class CopySelectionListener implements View.OnClickListener {
    final SelectionPopupAction menu;
    final SelectionHandles handles;

    CopySelectionListener(SelectionPopupAction menu, SelectionHandles handles) {
        this.menu = menu;
        this.handles = handles;
    }

    @Override
    public final void onClick(View view) {
        menu.owner.runAction("selectionCopy");
        menu.popup.dismiss();
        handles.resetHandles();
        menu.owner.overlay.invalidateOverlay();
    }
}
