/*
 * Counterpart of ApplyFontSizeTask for the first-line indent, run from the confirm dialog that
 * ConfirmIndentAction opens. It stores owner.indent, saves progress on the current page, reloads
 * the pager under the combined key, then posts GoToPositionTask. Both entries are the shared
 * SettingsHolder options, so the key also carries the current font size.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.options.ValueOption;

final class ApplyIndentTask implements Runnable
{
	final ConfirmIndentAction owner;
	final ValueOption indentEntry;
	final ValueOption fontSizeEntry;

	ApplyIndentTask(final ConfirmIndentAction owner, final ValueOption indentEntry, final ValueOption fontSizeEntry)
	{
		this.owner = owner;
		this.indentEntry = indentEntry;
		this.fontSizeEntry = fontSizeEntry;
	}

	@Override
	public final void run()
	{
		// The value is stored before the pager key is built, so the key "<font size>-<indent>"
		// already carries the new indent.
		indentEntry.setValue(owner.indent);
		owner.reader.currentBook.book.saveProgress(AppEnvironment.instance.getCurrentPage());
		PagerManager.getInstance().load(fontSizeEntry.getValue() + "-" + indentEntry.getValue());
		// Navigation is posted to the UI thread after the position has been saved on the book.
		owner.host.runOnUiThread(new GoToPositionTask(this));
	}
}
