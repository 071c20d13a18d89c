package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.library.android.view.SelectionHandles;

final class SearchSelectionListener implements View.OnClickListener {
    final SelectionPopupAction menu;
    final SelectionHandles handles;

    SearchSelectionListener(SelectionPopupAction menu, SelectionHandles handles) {
        this.menu = menu;
        this.handles = handles;
    }

    /**
     * The search action runs before the popup, handles and overlay are cleared.
     */
    @Override
    public final void onClick(View view) {
        menu.owner.runAction("selectionSearch");
        menu.popup.dismiss();
        handles.resetHandles();
        menu.owner.overlay.invalidateOverlay();
    }
}
