/*
 * Asks the user to confirm a new font size and, once confirmed, lets ApplyFontSizeTask store it
 * and lay the book out again. The constructor converts the size from dp to pixels once. execute()
 * looks up both shared SettingsHolder entries and hands them, with this action, to the task. With
 * no book open, no dialog is shown.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.ScreenUtils;

public final class ConfirmFontSizeAction extends BaseAction
{
	/**
	 * Pixel size that ApplyFontSizeTask.run() writes into the font size entry.
	 */
	final int fontSize;

	public ConfirmFontSizeAction(final ActivityHost host, final ReaderView reader, final int fontSize)
	{
		super(host, reader);
		// fontSize holds the result of ScreenUtils.dpToPx, not the value passed to the constructor.
		this.fontSize = ScreenUtils.dpToPx(fontSize);
	}

	@Override
	protected final void execute(final Object... params)
	{
		ValueOption fontSizeEntry = SettingsHolder.getInstance().fontSize;
		ValueOption indentEntry = SettingsHolder.getInstance().firstLineIndent;

		if(reader.currentBook != null)
		{
			// Unlike ConfirmIndentAction, the font size entry is passed first, so it is the entry
			// that receives fontSize.
			reader.confirm(host.getString(R.string.save_confirm), new ApplyFontSizeTask(this, fontSizeEntry, indentEntry));
		}
	}
}
