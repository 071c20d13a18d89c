/*
 * Builds the table of contents for the current book and shows it in the reader's drawer. execute
 * fills items without touching views: a placeholder row first, then each chapter segment that has
 * a position, then each image node. It then posts a TocRunnable to the UI thread, which builds the
 * header, footer and adapter from items and from the cached header state kept in this object.
 */
package tc.tangcha.book.action;

import android.annotation.SuppressLint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tc.tangcha.book.adapter.DefaultNamedItem;
import tc.tangcha.book.adapter.IdNamedItem;
import tc.tangcha.book.adapter.NamedItem;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookNode;
import tc.tangcha.model.book.BookSegment;
import tc.tangcha.sync.ReaderView;

public final class TocAction extends BaseAction {
    /**
     * Shared with TocRunnable and TocItemClickListener; index 0 is the DefaultNamedItem that opens
     * the reading menu.
     */
    List items = new ArrayList();
    /**
     * A negative value means not yet measured; TocRunnable sets it once and reuses it.
     */
    float titleTextSize = -1.0F;
    View headerView;
    View footerView;

    public TocAction(ActivityHost host, ReaderView owner) {
        super(host, owner);
    }

    // converts the text as selected by the text conversion setting
    static String convertChinese(String text) {
        // Variant 1 yields traditional characters and 2 yields simplified ones; any other value
        // leaves the text unchanged.
        switch (AppHolder.instance.getChineseVariant()) {
            case 1:
                text = ChineseTextUtils.toTraditional(text);
                break;
            case 2:
                text = ChineseTextUtils.toSimplified(text);
                break;
            default:
                break;
        }
        return text;
    }

    @Override
    @SuppressLint("NewApi")
    protected final void execute(Object... params) {
        Book book = (Book) params[0];
        if ((book != null) && (this.owner.currentBook != null)) {
            BookSegment tocRoot = this.owner.currentBook.tocRoot;
            List items = this.items;
            items.clear();
            items.add(new DefaultNamedItem());
            Iterator it = tocRoot.getAllChildren().iterator();
            while (it.hasNext()) {
                BookSegment bookSegment = (BookSegment) it.next();
                if (bookSegment.getPosition() != null) {
                    // Negative offsets are clamped, so offset -5 becomes PagePosition(0, 0, 0).
                    int index = Math.max(0, bookSegment.getPosition().offset);
                    items.add(new NamedItem(bookSegment.getText(), new PagePosition(index, 0, 0),
                            bookSegment.level));
                }
            }
            List bookNodes = this.owner.currentBook.listeners;
            if (bookNodes != null) {
                // Image nodes go after the chapters. Each stores its index in the book's node list, which the
                // gallery uses.
                for (int i = 0; i < bookNodes.size(); ++i) {
                    BookNode node = (BookNode) bookNodes.get(i);
                    items.add(new IdNamedItem(node.title, i));
                }
            }
            // View work is posted to the UI thread, since ListView changes must happen there.
            this.host.runOnUiThread(new TocRunnable(this, book));
        }

    }
}
