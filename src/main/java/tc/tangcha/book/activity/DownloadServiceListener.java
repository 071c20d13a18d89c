/*
 * Callback contract for code that receives a DownloadService once the service has connected.
 */
package tc.tangcha.book.activity;

import tc.tangcha.book.service.DownloadService;

public interface DownloadServiceListener {

    public void onServiceConnected(DownloadService service);
}
