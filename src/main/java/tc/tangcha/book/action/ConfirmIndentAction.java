/*
 * Asks the user to confirm a new first-line indent and applies it through ApplyIndentTask. Unlike
 * the font size, the indent is kept as given, with no dp conversion. execute() passes both shared
 * SettingsHolder entries so the task can build the pager key.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.sync.ReaderView;

public final class ConfirmIndentAction extends BaseAction
{
	/**
	 * Read by ApplyIndentTask.run() once the confirmation is accepted.
	 */
	final int indent;

	public ConfirmIndentAction(final ActivityHost host, final ReaderView reader, final int indent)
	{
		super(host, reader);
		this.indent = indent;
	}

	@Override
	protected final void execute(final Object... params)
	{
		ValueOption fontSizeEntry = SettingsHolder.getInstance().fontSize;
		ValueOption indentEntry = SettingsHolder.getInstance().firstLineIndent;

		// Nothing is saved unless a book is open, and the save runs only after the user confirms.
		if(reader.currentBook != null)
		{
			// The indent entry is passed first, so it is the entry that receives indent.
			reader.confirm(host.getString(R.string.save_confirm), new ApplyIndentTask(this, indentEntry, fontSizeEntry));
		}
	}
}
