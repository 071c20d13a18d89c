package tc.tangcha.book.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class LayoutCenterListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final View anchor;
    final BookBaseActivity outer;

    LayoutCenterListener(BookBaseActivity bookBaseActivity, View view, View anchor) {
        this.outer = bookBaseActivity;
        this.view = view;
        this.anchor = anchor;
    }

    @Override
    public void onGlobalLayout() {
        int mLeft = this.view.getLeft();
        int mWidth = this.view.getWidth();
        // Example: view left 10, width 40 gives center 30; anchor left 100, width 80 gives 140, so
        // x becomes 10 + 140 - 30 = 120. Odd widths round down.
        int mCenter = mLeft + mWidth / 2;

        int eLeft = this.anchor.getLeft();
        int eWidth = this.anchor.getWidth();
        int eCenter = eLeft + eWidth / 2;

        // Removed on its first call so centering runs once; removeOnGlobalLayoutListener exists
        // only from API 16.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            this.anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // setX needs API 11; older versions shift leftMargin instead, which requires a FrameLayout
        // parent.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            this.view.setX(this.view.getLeft() + eCenter - mCenter);
        } else {
            FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) this.view
                    .getLayoutParams();
            mLayoutParams.leftMargin = this.view.getLeft() + eCenter - mCenter;
            this.view.setLayoutParams(mLayoutParams);
        }
        String message = "set left to" + (eCenter + this.view.getLeft() - mCenter);
    }
}
