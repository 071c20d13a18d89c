/*
 * PhotoView tap handler for ImageActivity. A tap finishes the activity only at unzoomed scale, so
 * a tap on a zoomed image does nothing here. The tap coordinates are not used.
 */
package tc.tangcha.book.activity;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

final class ImageTapListener implements PhotoViewAttacher.OnViewTapListener {

    final ImageActivity activity;

    ImageTapListener(ImageActivity activity) {
        this.activity = activity;
    }

    // Closes the image only when it is not zoomed
    @Override
    public final void onViewTap(View view, float x, float y) {
        // Exact float comparison: any value of attacher.getScale() other than 1.0f keeps the activity
        // open.
        if (activity.attacher.getScale() == 1.0f) {
            activity.finish();
        }
    }
}
