/*
 * Stores the font size chosen in ConfirmFontSizeAction once the user confirms, then lays the book
 * out again. run() writes the size into the shared entry, saves the book's progress at the current
 * page, reloads the pager under the "<font size>-<indent>" key and posts ToggleFullScreenTask to
 * the UI thread. setValue must come first because the key reads the entry back.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.options.ValueOption;

final class ApplyFontSizeTask implements Runnable
{
	final ConfirmFontSizeAction owner;
	final ValueOption fontSizeEntry;
	final ValueOption indentEntry;

	ApplyFontSizeTask(final ConfirmFontSizeAction owner, final ValueOption fontSizeEntry, final ValueOption indentEntry)
	{
		this.owner = owner;
		this.fontSizeEntry = fontSizeEntry;
		this.indentEntry = indentEntry;
	}

	@Override
	public final void run()
	{
		fontSizeEntry.setValue(owner.fontSize);
		owner.reader.currentBook.book.saveProgress(AppEnvironment.instance.getCurrentPage());
		// The key is "<font size>-<indent>", the same order ApplyIndentTask builds, and it
		// already carries the new font size.
		PagerManager.getInstance().load(fontSizeEntry.getValue() + "-" + indentEntry.getValue());
		owner.host.runOnUiThread(new ToggleFullScreenTask(this));
	}
}
