/*
 * Shows or hides a floating action popup for the reader's text selection, as picked by the mode
 * given at construction. In show mode it creates one ActionPopup on first use and reuses it later.
 * It wires the correct, share, copy and search buttons to listeners that hold this action and the
 * selection handles, then places the popup horizontally centred over the book widget. The
 * listeners reach back through this action's reader and popup fields, so both must stay set while
 * the popup is visible.
 */
package tc.tangcha.book.action;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.book.widget.ActionPopup;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.SelectionHandles;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;

public final class SelectionPopupAction extends BaseAction {
    /**
     * Stays null until the first show, so dismiss mode before any show does nothing.
     */
    ActionPopup popup = null;

    // 0 shows the popup above the selection, 1 dismisses it
    final int mode;

    public SelectionPopupAction(ActivityHost host, ReaderView reader, int mode) {
        super(host, reader);
        this.mode = mode;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void execute(Object... params) {
        if (host != null && (BookPageProvider) reader.pageText != null) {
            if (mode == 0) {
                // Callers must pass at least two Integer params: the first is only checked for
                // null, and the second is the vertical position handed to showAbove.
                if ((Integer) params[0] != null) {
                    Integer selectionBottom = (Integer) params[1];
                    if (selectionBottom != null) {
                        BookWidget readerContainer = (BookWidget) host.findViewById(R.id.book_widget);
                        if (readerContainer != null) {
                            if (popup == null) {
                                popup = new ActionPopup(host);
                            }
                            SelectionHandles selectionHelper = ((BookPageProvider) reader.pageText)
                                    .getSelectionHelper();
                            View correctSep = popup.getContentView().findViewById(R.id.content_correct_separator);
                            View correctBtn = popup.getContentView().findViewById(R.id.content_correct);
                            // The correction button and its separator are shown only when the
                            // account allows corrections.
                            if (SyncManager.getAccount().allowCorrection.get()) {
                                correctSep.setVisibility(View.VISIBLE);
                                correctBtn.setVisibility(View.VISIBLE);
                                correctBtn.setOnClickListener(new CorrectClickListener(this, selectionHelper));
                            } else {
                                correctSep.setVisibility(View.GONE);
                                correctBtn.setVisibility(View.GONE);
                            }

                            // Listeners are rebuilt on every show, so each one holds the selection
                            // helper that is current at that moment.
                            View shareBtn = popup.getContentView().findViewById(R.id.content_share);
                            shareBtn.setOnClickListener(new ShareClickListener(this, selectionHelper));

                            View copyBtn = popup.getContentView().findViewById(R.id.content_copy);
                            copyBtn.setOnClickListener(new CopySelectionListener(this, selectionHelper));

                            View searchBtn = popup.getContentView().findViewById(R.id.content_search);
                            searchBtn.setOnClickListener(new SearchSelectionListener(this, selectionHelper));

                            // measure(0, 0) passes unspecified specs, so the content reports its
                            // natural width, which the centring below needs.
                            popup.getContentView().measure(0, 0);

                            // Centres horizontally: with a widget 1080 wide and a popup 600 wide,
                            // the x offset is (1080 - 600) / 2 = 240.
                            popup.showAbove(readerContainer, (readerContainer.getWidth() - popup.getContentView()
                                    .getMeasuredWidth()) / 2,
                                    selectionBottom);
                        }
                    }
                }
            } else if (mode == 1) {
                if (popup != null) {
                    popup.dismiss();
                }
            }
        }
    }
}
