package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.library.android.view.SelectionHandles;

final class SearchSelectionListener implements View.OnClickListener {
    final SelectionPopupAction menu;
    final SelectionHandles popup;

    SearchSelectionListener(SelectionPopupAction menu, SelectionHandles popup) {
        this.menu = menu;
        this.popup = popup;
    }

    /**
     * The search action runs before the popup, handles and overlay are cleared.
     */
    @Override
    public final void onClick(View view) {
        menu.owner.runAction("selectionSearch");
        menu.popup.dismiss();
        popup.resetHandles();
        menu.owner.overlay.invalidateOverlay();
    }
}
