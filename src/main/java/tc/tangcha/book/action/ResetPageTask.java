package tc.tangcha.book.action;

final class ResetPageTask implements Runnable
{
	final ResetPageAction owner;

	ResetPageTask(final ResetPageAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.host.dismissMenus();
		// Menus close and the pager and bars are updated before the reader jumps back to the saved
		// position.
		owner.host.updatePagerAndBars(1);
		owner.reader.runAction("goToPosition", owner.reader.currentBook.book.getStoredPosition());
	}
}
