/*
 * Calls updateBars with 2 on every tap of the reading toolbar.
 */
package tc.tangcha.book.activity;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
		final ReadingActivity activity;

		ToolbarClickListener(ReadingActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			activity.updateBars(2);
		}
	}
