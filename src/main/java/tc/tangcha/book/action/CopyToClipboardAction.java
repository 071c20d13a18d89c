/*
 * Copies the reader's current text selection to the system clipboard, using the older text-only
 * ClipboardManager.
 */
package tc.tangcha.book.action;

import android.content.Context;
import android.text.ClipboardManager;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;

public final class CopyToClipboardAction extends BaseAction {
    public CopyToClipboardAction(ActivityHost host, ReaderView reader) {
        super(host, reader);
    }

    @Override
    public final void execute(Object... params) {
        if (host != null) {
            @SuppressWarnings("deprecation")
            ClipboardManager cm = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
            // Casts pageText to BookPageProvider, so the reader must hold that type here; with no
            // selection the clipboard is left unchanged.
            String selection = ((BookPageProvider) reader.pageText).getSelectionText();
            if (selection != null) {
                cm.setText(selection);
            }
        }
    }
}
