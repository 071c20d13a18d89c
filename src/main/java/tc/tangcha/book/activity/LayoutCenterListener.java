/*
 * One-shot layout listener that centres a view horizontally over an anchor view once layout has
 * given both of them positions. It computes both centres, unregisters itself from the anchor's
 * tree observer, and then shifts the view by the difference between them.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class LayoutCenterListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final View anchor;
    final BookBaseActivity activity;

    LayoutCenterListener(BookBaseActivity bookBaseActivity, View view, View anchor) {
        this.activity = bookBaseActivity;
        this.view = view;
        this.anchor = anchor;
    }

    @Override
    public void onGlobalLayout() {
        int viewLeft = this.view.getLeft();
        int viewWidth = this.view.getWidth();
        int viewCenter = viewLeft + viewWidth / 2;

        int anchorLeft = this.anchor.getLeft();
        int anchorWidth = this.anchor.getWidth();
        int anchorCenter = anchorLeft + anchorWidth / 2;

        // Removed before the view is moved, so later layout passes do not run it again; the method
        // was renamed in API 16.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Example: view left 10 and width 40 give centre 30; with anchor centre 100 the new X
            // is 10 + 100 - 30 = 80, which puts the view's centre at 100.
            this.view.setX(this.view.getLeft() + anchorCenter - viewCenter);
        } else {
            // Before API 11 there is no setX, so the same offset goes into leftMargin; the cast
            // requires FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.view
                    .getLayoutParams();
            params.leftMargin = this.view.getLeft() + anchorCenter - viewCenter;
            this.view.setLayoutParams(params);
        }
    }
}
