/*
 * Runnable that calls stopSelf on the UpdateService it holds; UpdateService passes one to
 * SyncManager.checkUpdates.
 */
package tc.tangcha.book.service;

/**
 * Stops the update service.
 */
final class StopServiceTask 
        implements Runnable {

    final UpdateService service;

    StopServiceTask(
            UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public final void run() {
        this.service.stopSelf();
    }
}
