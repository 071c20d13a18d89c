/*
 * A pair holder; toPagePosition stores the in-page x as first and the page index as second, both
 * boxed Integers.
 */
package tc.tangcha.sync;

public final class PagePosition {
    final BookPageProvider owner;

    public final Object first;

    public final Object second;

    public PagePosition(BookPageProvider owner, Object first, Object second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }
}
