/*
 * Top-level named entry with no page position that carries an integer id.
 */
package tc.tangcha.book.adapter;

public final class IdNamedItem extends NamedItem
{
    public final int id;

    public IdNamedItem(String title, int id) {
        super(title, null, 1);
        this.id = id;
    }
}
