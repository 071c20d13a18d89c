package tc.tangcha.book.action;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.options.ValueOption;

final class ApplyIndentTask implements Runnable
{
	final ConfirmIndentAction owner;
	final ValueOption firstEntry;
	final ValueOption secondEntry;

	ApplyIndentTask(final ConfirmIndentAction owner, final ValueOption firstEntry, final ValueOption secondEntry)
	{
		this.owner = owner;
		this.firstEntry = firstEntry;
		this.secondEntry = secondEntry;
	}

	@Override
	public final void run()
	{
		// The value is stored before the pager key is built, so the key "<book entry>-<page
		// entry>" already carries the new index.
		firstEntry.setValue(owner.index);
		owner.reader.currentBook.book.saveProgress(AppEnvironment.instance.getCurrentPage());
		PagerManager.getInstance().load(secondEntry.getValue() + "-" + firstEntry.getValue());
		// Navigation is posted to the UI thread after the position has been saved on the book.
		owner.host.runOnUiThread(new GoToPositionTask(this));
	}
}
