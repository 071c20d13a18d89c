/*
 * Calls reloadAll on the host's book widget, skipping the call when the host or the widget is
 * missing; params are ignored.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.sync.ReaderView;

public final class RefreshWidgetAction extends BaseAction
{
	public RefreshWidgetAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		if(host != null)
		{
			BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

			if(bookWidget != null)
			{
				bookWidget.reloadAll();
			}
		}
	}
}
