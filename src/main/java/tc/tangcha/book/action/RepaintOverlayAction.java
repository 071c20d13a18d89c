/*
 * Redraws the highlight overlay and the book pages after something they show has changed.
 * execute() finds both views in the host's layout, invalidates the overlay and then asks the book
 * widget to refresh its child views.
 */
package tc.tangcha.book.action;

import tc.tangcha.book.R;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.OverlayWidget;
import tc.tangcha.sync.ReaderView;

public final class RepaintOverlayAction extends BaseAction
{
	public RepaintOverlayAction(final ActivityHost host, final ReaderView reader)
	{
		super(host, reader);
	}

	@Override
	public final void execute(final Object... params)
	{
		// Returns quietly when the host, the book widget or the overlay is missing.
		if(host == null)
			return;

		BookWidget bookWidget = (BookWidget) host.findViewById(R.id.book_widget);

		if(bookWidget == null)
			return;

		// The overlay is looked up in the layout on each call rather than read from
		// reader.overlay, as GoToCurrentAudioAction does.
		OverlayWidget overlay = (OverlayWidget) host.findViewById(R.id.overlay);

		if(overlay == null)
			return;

		// The overlay is invalidated before the book widget updates its children.
		overlay.invalidateOverlay();
		bookWidget.updateChildren();
	}
}
