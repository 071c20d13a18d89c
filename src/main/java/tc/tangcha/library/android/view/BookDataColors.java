/*
 * Adapts the reader view to LineStepper. The four margins come from the BookPageProvider behind
 * book.pageText, the text and border colors from the view's current Theme, and no page decorator
 * is offered.
 */
package tc.tangcha.library.android.view;

import tc.tangcha.library.core.view.PageDecorator;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.TextHyperlink;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.Theme;

/**
 * Supplies layout metrics and theme colors for the reader. Needs book.pageText to be a
 * BookPageProvider.
 */
public final class BookDataColors extends LineStepper {
    private ReaderView book;

    public BookDataColors(ReaderView bookView) {
        super(bookView);
        this.book = bookView;
    }

    @Override
    public final int getTopMargin() {
        // The cast is repeated on every call, so a pageText of any other type throws
        // ClassCastException from each margin getter.
        return ((BookPageProvider)this.book.pageText).reader.topMargin;
    }

    @Override
    public final Color2 getTextColor(ContentItem item, TextHyperlink kind) {
        Theme style = this.book.getStyles();
        // Link types 1 and 2 both get the theme's highlight color; every other type, for example
        // 0, gets the plain text color.
        switch (kind.type) {
            case 1:
                return style.highlightColor;
            case 2:
                return style.highlightColor;
            default:
                return style.textColor;
        }
    }

    @Override
    public final Color2 getHighlightingColor() {
        return this.book.getStyles().borderColor;
    }

    @Override
    public final int getLeftMargin() {
        return ((BookPageProvider)this.book.pageText).reader.leftMargin;
    }

    @Override
    public final int getRightMargin() {
        return ((BookPageProvider)this.book.pageText).reader.rightMargin;
    }

    @Override
    public final int getBottomMargin() {
        // Unlike the other three margins, this one is asked of the provider itself rather than of
        // its reader.
        return ((BookPageProvider)this.book.pageText).getBottomMargin();
    }

    @Override
    public final PageDecorator getPageDecorator() {
        // Callers always get null here, meaning no page decorator from this stepper.
        return null;
    }
}
