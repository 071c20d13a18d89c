package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.library.android.view.SelectionHandles;

final class CopySelectionListener implements View.OnClickListener {
    final SelectionPopupAction menu;
    final SelectionHandles popup;

    CopySelectionListener(SelectionPopupAction menu, SelectionHandles popup) {
        this.menu = menu;
        this.popup = popup;
    }

    /**
     * The action runs first, while the handles and overlay are not yet reset.
     */
    @Override
    public final void onClick(View view) {
        menu.owner.runAction("selectionCopy");
        menu.popup.dismiss();
        popup.resetHandles();
        menu.owner.overlay.invalidateOverlay();
    }
}
