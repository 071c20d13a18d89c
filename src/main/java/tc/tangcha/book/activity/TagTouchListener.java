/*
 * Shows a touched view's string tag as an error message when a touch ends over its right-hand
 * edge, the spot where InputValidationWatcher places its help icon and stores such tags.
 */
package tc.tangcha.book.activity;

import android.view.MotionEvent;
import android.view.View;

import tc.tangcha.library.android.click.MessageHelper;

final class TagTouchListener implements View.OnTouchListener {
    final SignInActivity activity;

    TagTouchListener(SignInActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        float touchX = event.getX();
        Object tag = view.getTag();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Only touches on the right fifth (the error icon) show the message
            if (touchX > view.getWidth() * 4 / 5) {
                // Views with no tag, or a tag that is not a String, show nothing.
                if (tag != null && tag instanceof String) {
                    MessageHelper.showError((String) tag);
                }
            }
        }
        // Returning false leaves the event to the view, so normal focus and cursor handling still
        // happen.
        return false;
    }
}
