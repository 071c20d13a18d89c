/*
 * Callback interface with a single no-argument onFinished notification method.
 */
package tc.tangcha.book.service;

public interface DownloadCallback {

    void onFinished();
}
