/*
 * Top-level entry (level 1) with no page position, labelled with the show-all string from the
 * application instance.
 */
package tc.tangcha.book.adapter;

import tc.tangcha.book.R;
import tc.tangcha.book.TangchaApplication;

public final class DefaultNamedItem extends NamedItem
{
    public DefaultNamedItem() {
        super(TangchaApplication.instance.getString(R.string.showall), null, 1);
    }
}
