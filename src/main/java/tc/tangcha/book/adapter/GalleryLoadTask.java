/*
 * Background job that copies one gallery page image into the app cache directory, decodes that
 * copy and posts the bitmap to the main looper as a GalleryShowTask.
 */
package tc.tangcha.book.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;
import tc.tangcha.book.store.BitmapUtil;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.util.StoragePaths;

final class GalleryLoadTask implements Runnable
{
    final GalleryPagerAdapter adapter;
    final CacheFile source;
    final ImageView view;
    final PhotoViewAttacher holder;

	GalleryLoadTask(GalleryPagerAdapter adapter, CacheFile source,
            ImageView photoView, PhotoViewAttacher holder) {
        this.adapter = adapter;
        this.source = source;
        this.view = photoView;
        this.holder = holder;
	}

	public final void run()
	{
	    try
	    {
	        // The copy is named by the source file name alone, so two sources with the same name
	        // share one cached copy.
	        CacheFile target = CacheFile.fromPath(StoragePaths.getCacheDir() + "/"
	                + source.getName());
	        // An existing copy is reused as is, so the copy runs only the first time a given name
	        // is seen.
	        if (!target.exists()) {
	            source.copyTo(target);
	        }
	        Bitmap bitmap = BitmapUtil.decodeBitmap(target.getLocalFile(), adapter.context);
	        source.getLocalFile();
	        new Handler(adapter.context.getMainLooper())
	                .post(new GalleryShowTask(this, bitmap));
	    } catch (OutOfMemoryError e) {
	        Log.e("GalleryViewPagerAdapter", e.getMessage(), e);
	    }
	}
}
