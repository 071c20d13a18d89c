/*
 * Fills the table of contents drawer on the UI thread. It replaces the list header and footer,
 * sizes and sets the book title, joins the tags into the info line, then installs an
 * IndentedArrayAdapter over the action's items and a TocItemClickListener. Header and footer views
 * are kept on TocAction so the next run can remove them first.
 */
package tc.tangcha.book.action;

import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.IndentedArrayAdapter;
import tc.tangcha.book.widget.MultiDirectionSlidingDrawer;
import tc.tangcha.model.book.Book;

final class TocRunnable implements Runnable {
    final TocAction action;
    final Book book;

    TocRunnable(TocAction action, Book book) {
        this.action = action;
        this.book = book;
    }

    @Override
    public final void run() {
        ListView list = (ListView) action.host.findViewById(R.id.toc_list);
        MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) action.host
                .findViewById(R.id.reader_content_drawer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Removing the previous header and footer keeps repeated runs from stacking extra rows.
        if (action.headerView != null)
            list.removeHeaderView(action.headerView);
        if (action.footerView != null)
            list.removeFooterView(action.footerView);
        action.headerView = LayoutInflater.from(this.action.host).inflate(R.layout.book_info_list_header,
                null);
        TextView title = (TextView) action.headerView.findViewById(R.id.title_text);
        TextView info = (TextView) action.headerView.findViewById(R.id.info_text);
        // The title size is fitted only once; later runs reuse the cached value.
        if (action.titleTextSize < 0.0F) {
            int availableWidth = title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
            float cur = title.getTextSize();
            Paint paint = new Paint();
            String titleText = book.getTitle();
            // Shrinks by 10% per step while the size is above 27. From 40 it tries 40, 36, 32.4
            // and 29.16 and takes the first that fits; if none fits it ends at 26.244.
            while (cur > 27.0F) {
                paint.setTextSize(cur);
                if (paint.measureText(titleText) <= availableWidth) {
                    action.titleTextSize = cur;
                    break;
                }
                cur *= 0.9F;
            }
            if (action.titleTextSize < 0.0F)
                action.titleTextSize = cur;
        }
        title.setTextSize(action.titleTextSize);
        title.setText(TocAction.convertChinese(book.getTitle()));
        StringBuilder tagBuilder = new StringBuilder();
        Iterator iterator = book.getTags().iterator();
        // Tags are joined with no separator, so tags "a" and "b" give "ab".
        while (true) {
            if (!iterator.hasNext()) {
                info.setText(TocAction.convertChinese(tagBuilder.toString()));
                // The header is added as non-selectable and before setAdapter, as older Android
                // versions require; it is why click positions are shifted by one.
                list.addHeaderView(action.headerView, null, false);
                action.footerView = LayoutInflater.from(this.action.host).inflate(R.layout.book_info_list_footer,
                        null);
                list.addFooterView(this.action.footerView);
                list.setAdapter(new IndentedArrayAdapter(this.action.host, this.action.items));
                list.setOnItemClickListener(new TocItemClickListener(this, drawer));
                break;
            }
            tagBuilder.append((String) iterator.next());
        }

    }
}
