/*
 * Binder that hands a bound client the DownloadService instance it was constructed with, through
 * getService.
 */
package tc.tangcha.book.service;

import android.os.Binder;

public final class DownloadBinder 
        extends Binder {

    final DownloadService service;
    
    public DownloadBinder(DownloadService service) {
        this.service = service;
    }
    
    public final DownloadService getService() {
        return service;
    }
}
