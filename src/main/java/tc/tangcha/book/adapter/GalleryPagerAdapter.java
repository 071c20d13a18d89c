/*
 * Pages a list of Page images in a ViewPager. Each page is a full-size ImageView whose tag holds
 * its PhotoViewAttacher. The image is loaded by a GalleryLoadTask on one shared background thread
 * and shown by a GalleryShowTask. destroyItem cleans up the attacher and clears the tag, and a
 * late GalleryShowTask checks that tag so it drops its bitmap once the page is gone.
 */
package tc.tangcha.book.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoViewAttacher;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.model.book.Page;

public final class GalleryPagerAdapter extends PagerAdapter
{
    final Context context;
    private final List pages;
    /**
     * Static and single-threaded, so every adapter shares it and page loads run one at a time, in
     * the order they were submitted.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(1);

	public GalleryPagerAdapter(Context context, List pages) {
		this.context = context;
		this.pages = pages;
	}

	public final void destroyItem(ViewGroup viewGroup, int position, Object object)
	{
		if(object != null) {
		    Object holderObj = ((View)object).getTag();
		    if (holderObj != null) {
		        PhotoViewAttacher holder = (PhotoViewAttacher) holderObj;
		        // Clearing the tag after cleanup is what makes a still-pending GalleryShowTask
		        // skip this view.
		        holder.cleanup();
		        ((View)object).setTag(null);
		    }
		    viewGroup.removeView((View)object);
        }
	}

	public final int getCount() {
		return pages.size();
	}

	@Override
	public final synchronized Object instantiateItem(ViewGroup viewGroup, int position)
	{
	    ImageView photoView;
		// A position outside the list returns null and adds no view.
		if (position < 0 || position >= getCount())
		    photoView = null;
		else {
		    photoView = new ImageView(context);
	        ViewGroup.LayoutParams backgroundParam = new ViewGroup.LayoutParams(
	                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	        photoView.setLayoutParams(backgroundParam);
            PhotoViewAttacher holder = new PhotoViewAttacher(photoView);
            Page page = (Page) pages.get(position);
            if (page != null) {
                String path;
                photoView.setTag(holder);
                // The starting choice is the natural path, or the rotated path when there is no
                // natural one.
                path = page.naturalPath == null ? page.rotatedPath : page.naturalPath;
                // Prefer the image that matches the current display rotation
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                // At rotation 0 the natural path is preferred; at any other rotation the rotated
                // path is. If the preferred path is null, the fallback from above stays, so
                // rotation 90 with only naturalPath set still loads naturalPath.
                if (windowManager.getDefaultDisplay().getOrientation() == Surface.ROTATION_0) {
                    if (page.naturalPath != null)
                        path = page.naturalPath;
                } else if (page.rotatedPath != null) {
                    path = page.rotatedPath;
                }
                // A page with neither path gets a zoomable view that is never loaded. A null page
                // also gets no tag, so destroyItem skips cleanup for it.
                if (path != null) {
                    String logInfo = "in display large photo: "
                            + path;
                    CacheFile source = CacheFile.fromPath(path);
                    loader.execute(new GalleryLoadTask(this, source, photoView, holder));
                }
            }
	        viewGroup.addView(photoView);
		}
        return photoView;
	}

	/**
	 * instantiateItem returns the view itself as the page key, so an identity check is enough.
	 */
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
}
