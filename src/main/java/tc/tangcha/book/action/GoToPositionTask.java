package tc.tangcha.book.action;

final class GoToPositionTask implements Runnable
{
	final SaveProgressTask parent;

	GoToPositionTask(final SaveProgressTask parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.owner.host.dismissMenus();
		// Jumps to the position SaveProgressTask just stored, then toggles full screen.
		parent.owner.reader.dispatchCommand("goToPosition", parent.owner.reader.currentBook.book.currentPosition());
		parent.owner.reader.dispatchCommand("toggleFullScreen");
	}
}
