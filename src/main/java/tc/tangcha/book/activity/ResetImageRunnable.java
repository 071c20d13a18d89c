/*
 * Runnable that stops any animation on a view and sets its image to the placeholder drawable
 * chosen at construction.
 */
package tc.tangcha.book.activity;

import android.view.View;
import android.widget.ImageView;

import tc.tangcha.book.R;

final class ResetImageRunnable implements Runnable {

    final BookBaseActivity activity;

    final View view;

    final int placeholderResId;

    ResetImageRunnable(BookBaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        placeholderResId = R.drawable.ic_placeholder_thick;
    }

    @Override
    public final void run() {
        // The view must be an ImageView, or the cast below throws ClassCastException.
        view.clearAnimation();

        ((ImageView) view).setImageResource(placeholderResId);
    }
}
