/*
 * A BoundaryViewPager that reacts to overscroll at its two ends. Going past the left edge runs the
 * callback set through setOnScrollOverFirstPageListener. Going past the right edge shows the
 * end-of-page string message.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import tc.tangcha.book.R;
import tc.tangcha.library.android.view.BoundaryViewPager;

/**
 * 画廊翻页控件
 * 
 * <pre>
 * 向左滑出第一页时触发<b>OnScrollOverFirstPage</b>事件，
 * 滑过最后一页时显示提示
 * </pre>
 * 
 * 
 */
public class GalleryViewPager extends BoundaryViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Callback scrollListener;

    @Override
    protected final void onLeftEdge() {
        // With no listener set, overscrolling the first page does nothing.
        if (scrollListener != null) {
            scrollListener.onAction();
        }
    }

    @Override
    protected final void onRightEdge() {
        showMessage(R.string.end_of_page);
    }

    /*
     * 设置滑出第一页的事件监听
     */
    public void setOnScrollOverFirstPageListener(Callback l) {
        scrollListener = l;
    }

}
