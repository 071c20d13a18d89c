/*
 * Hands the bound download service to a BookBaseActivity. On connect it stores the service in the
 * activity's field before calling onServiceReady, so listeners find the field already set. On
 * disconnect the field is cleared, and the next getDownloadService call binds again.
 */
package tc.tangcha.book.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import tc.tangcha.book.service.DownloadBinder;

final class DownloadServiceConnection implements ServiceConnection {
	final BookBaseActivity activity;

	DownloadServiceConnection(BookBaseActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName cn, IBinder binder) {
		activity.downloadService = ((DownloadBinder) binder).getService();
		activity.onServiceReady(activity.downloadService);
	}

	@Override
	public final void onServiceDisconnected(ComponentName cn) {
		activity.downloadService = null;
	}
}
