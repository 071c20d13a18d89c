/*
 * Shares the selected passage as plain text through the system chooser, using the current book's
 * author and title.
 */
package tc.tangcha.book.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.ReaderView;

public final class ShareAction extends BaseAction {
	public ShareAction(ActivityHost host, ReaderView owner) {
		super(host, owner);
	}

	@Override
	public final void execute(Object... params) {
		if (host != null) {
			String text = this.owner.pageProvider.getSelectionText();
			String title = owner.currentBook.book.getTitle();
			// The message is the author, then 《title》, then the share_text string, then
			// 「selection」, with no separators added.
			String share = owner.currentBook.book.getAuthor() + "《" + title + "》" + host.getString(R.string.share_text) + "「" + text + "」";
			if (share != null) {
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", share);
				// When no app can take the SEND intent, the exception is caught and nothing is
				// shown.
				try {
					host.startActivity(Intent.createChooser(intent, host.getString(R.string.share_menu)));
					return;
				} catch (ActivityNotFoundException e) {
				}
			}
		}
	}
}
