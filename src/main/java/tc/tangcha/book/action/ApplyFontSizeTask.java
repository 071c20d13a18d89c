package tc.tangcha.book.action;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.options.ValueOption;

final class ApplyFontSizeTask implements Runnable
{
	final ConfirmFontSizeAction owner;
	final ValueOption firstEntry;
	final ValueOption secondEntry;

	ApplyFontSizeTask(final ConfirmFontSizeAction owner, final ValueOption firstEntry, final ValueOption secondEntry)
	{
		this.owner = owner;
		this.firstEntry = firstEntry;
		this.secondEntry = secondEntry;
	}

	@Override
	public final void run()
	{
		firstEntry.setValue(owner.index);
		owner.reader.currentBook.book.saveProgress(AppEnvironment.instance.getCurrentPage());
		// firstEntry is the book entry here. The key is still "<book entry>-<page entry>", the
		// same order ApplyIndentTask builds.
		PagerManager.getInstance().load(firstEntry.getValue() + "-" + secondEntry.getValue());
		owner.host.runOnUiThread(new ToggleFullScreenTask(this));
	}
}
