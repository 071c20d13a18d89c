/*
 * Records one cached page of laid-out text: its index, the position where it ends, an optional
 * last line, and the line start positions appended in order through addLine. It is Serializable,
 * and the page loader writes the page collection to a cache file with Kryo.
 */
package tc.tangcha.library.android.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PagePosition;

public class CachePage implements Serializable {
    private final int index;
    private final PagePosition endPoint;
    private PagePosition lastLine;
    /**
     * Line start positions in the order they were added; getLine indexes into this list and
     * getLineCount reports its size.
     */
    private final List<PagePosition> lines;

    public CachePage() {
        this.lines = new ArrayList();
        this.index = 0;
        this.endPoint = new PagePosition();
    }

    public CachePage(int index, PagePosition end) {
        this.lines = new ArrayList();
        this.index = index;
        this.endPoint = end;
    }

    public final ContentItem getCurrentEnd() {
        return this.endPoint;
    }

    /**
     * Returns null for any number outside 0 to getLineCount() - 1, so callers can probe past the
     * end without an exception.
     */
    public final ContentItem getLine(int number) {
        if (number < 0 || number >= this.lines.size()) {
            return null;
        }
        return (ContentItem) this.lines.get(number);
    }

    public final void addLine(PagePosition left) {
        this.lines.add(left);
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setLastLine(PagePosition lastLine) {
        this.lastLine = lastLine;
    }

    /** Same as setLastLine. */
    public final void setEnd(PagePosition lastLine) {
        setLastLine(lastLine);
    }

    public final PagePosition getEndPoint() {
        return this.endPoint;
    }

    public final ContentItem getLastLine() {
        return this.lastLine;
    }

    public final int getLineCount() {
        return this.lines.size();
    }
}
