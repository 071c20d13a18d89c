package tc.tangcha.book.action;

final class GoToPositionTask implements Runnable
{
	final ApplyIndentTask parent;

	GoToPositionTask(final ApplyIndentTask parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.owner.host.dismissMenus();
		parent.owner.host.updatePager();
		// Jumps to the position ApplyIndentTask just stored, then toggles full screen.
		parent.owner.reader.runAction("goToPosition", parent.owner.reader.currentBook.book.getStoredPosition());
		parent.owner.reader.runAction("toggleFullScreen");
	}
}
