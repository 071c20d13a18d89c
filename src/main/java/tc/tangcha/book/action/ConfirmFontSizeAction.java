package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.core.options.ValueOption;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.util.ScreenUtils;

public final class ConfirmFontSizeAction extends BaseAction
{
	final int index;

	public ConfirmFontSizeAction(final ActivityHost host, final ReaderView reader, final int index)
	{
		super(host, reader);
		// index holds the result of ScreenUtils.dpToPx, not the value passed to the constructor.
		this.index = ScreenUtils.dpToPx(index);
	}

	@Override
	protected final void execute(final Object... params)
	{
		ValueOption tocEntry = SettingsHolder.getInstance().getState().bookEntry;
		ValueOption pageEntry = SettingsHolder.getInstance().getState().pageEntry;

		if(reader.currentBook != null)
		{
			// Unlike ConfirmIndentAction, the book entry is passed first, so it is the entry that
			// receives index.
			reader.confirm(host.getString(R.string.save_confirm), new ApplyFontSizeTask(this, tocEntry, pageEntry));
		}
	}
}
