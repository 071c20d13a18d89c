/*
 * Starts a link's activity on the UI thread for LinkClickAction; when no activity can handle the
 * intent, it shows an error message instead of letting the exception escape.
 */
package tc.tangcha.book.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;

final class StartActivityTask implements Runnable
{
	final LinkClickAction owner;
	final Intent intent;

	StartActivityTask(final LinkClickAction owner, final Intent intent)
	{
		this.owner = owner;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		try
		{
			owner.host.startActivity(intent);
		}
		catch(final ActivityNotFoundException e)
		{
			MessageHelper.showError(owner.host.getString(R.string.failure_open_link));
		}
	}
}
