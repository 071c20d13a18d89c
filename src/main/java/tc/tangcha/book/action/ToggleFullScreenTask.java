/*
 * Closes menus, updates the pager, jumps to the book's stored position and then toggles full
 * screen, using the host and reader of the ApplyFontSizeTask's owner.
 */
package tc.tangcha.book.action;

final class ToggleFullScreenTask implements Runnable
{
	final ApplyFontSizeTask parent;

	ToggleFullScreenTask(final ApplyFontSizeTask parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.owner.host.dismissMenus();
		parent.owner.host.updatePager();
		parent.owner.reader.runAction("goToPosition", parent.owner.reader.currentBook.book.getStoredPosition());
		parent.owner.reader.runAction("toggleFullScreen");
	}
}
