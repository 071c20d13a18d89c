/*
 * Posts a ResetPageTask to the host's UI thread, which closes menus, updates the pager and bars,
 * then returns to the stored position.
 */
package tc.tangcha.book.action;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.sync.ReaderView;

public final class ResetPageAction extends BaseAction
{
	public ResetPageAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	protected final void execute(final Object... params)
	{
		host.runOnUiThread(new ResetPageTask(this));
	}
}
