/*
 * On click, opens the activity's menu popup as a drop-down below its menu button, with no
 * horizontal offset and 10 pixels lower.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class DropDownClickListener implements View.OnClickListener {

    final BookBaseActivity activity;

    DropDownClickListener(BookBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.menuPopup.showAsDropDown(activity.menuButton, 0, 10);
    }
}
