package tc.tangcha.book.action;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.setting.SettingValue;

final class TimedSaveProgressTask implements Runnable
{
	final TimedConfirmSaveAction owner;
	final SettingValue firstEntry;
	final SettingValue secondEntry;

	TimedSaveProgressTask(final TimedConfirmSaveAction owner, final SettingValue firstEntry, final SettingValue secondEntry)
	{
		this.owner = owner;
		this.firstEntry = firstEntry;
		this.secondEntry = secondEntry;
	}

	@Override
	public final void run()
	{
		firstEntry.setValue(owner.index);
		// firstEntry is the book entry here. The key is still "<book entry>-<page entry>", the
		// same order SaveProgressTask builds.
		PagerManager.getInstance().load(firstEntry.getValue() + "-" + secondEntry.getValue());
		owner.reader.currentBook.book.setPosition(AppEnvironment.state.currentPosition());
		owner.host.runOnUiThread(new ToggleFullScreenTask(this));
	}
}
