/*
 * When the HTML5 app cache fills, raises the quota to twice the space requested; for example, 3 MB
 * needed gives a 6 MB quota.
 */
package tc.tangcha.book.store;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class AppCacheChromeClient extends WebChromeClient {
	@Override
	public final void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
}
