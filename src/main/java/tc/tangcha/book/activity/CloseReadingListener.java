/*
 * Closes the reading screen on a tap and slides it out downward, unless PagerManager.loading is
 * set; in that case close_warning is shown and the activity stays open.
 */
package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.PagerManager;

final class CloseReadingListener implements View.OnClickListener {
		final ReadingActivity activity;

		CloseReadingListener(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			if (PagerManager.loading)
				MessageHelper.showSuccess(activity.getString(R.string.close_warning));
			else {
				activity.finish();
				activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_to_down);
			}
		}
	}
