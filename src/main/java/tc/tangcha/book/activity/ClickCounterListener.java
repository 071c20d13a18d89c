/*
 * Counts clicks on a view of a BookBaseActivity and, from the seventh click on, shows a success
 * message decoded from an embedded Base64 string.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.util.Base64Codec;

final class ClickCounterListener implements View.OnClickListener {

    final BookBaseActivity activity;

    int clickCount;

    ClickCounterListener(BookBaseActivity activity) {
        this.activity = activity;
        clickCount = 0;
    }

    @Override
    public final void onClick(View v) {
        // The post-increment compares the old count, so clicks one to six pass silently and the
        // seventh sees 6.
        if (clickCount++ > 5) {
            MessageHelper.showSuccess(new String(Base64Codec.decode("Z2l0aHViOiBAbWFkZXllIEBzb3NwYXJ0YW4=")));
        }
    }
}
