/*
 * Closes the reading menu when it is tapped by running the host's menuCloser and clearing it, so
 * later taps do nothing until a new closer is set.
 */
package tc.tangcha.book.action;

import android.view.View;

final class DismissMenuOnClickListener implements View.OnClickListener {
	final TocItemClickListener listener;

	DismissMenuOnClickListener(TocItemClickListener listener) {
		this.listener = listener;
	}

	public final void onClick(View view) {
		if (this.listener.runnable.action.host.menuCloser != null) {
			this.listener.runnable.action.host.menuCloser.run();
			this.listener.runnable.action.host.menuCloser = null;
		}
	}
}
