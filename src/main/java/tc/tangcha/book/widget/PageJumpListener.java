/*
 * Confirms a page jump: it dismisses the slider's confirmation popup and sets the slider's
 * progress to the chosen page. Progress is set before the jump because jumpToSelectedPage
 * navigates to the current progress.
 */
package tc.tangcha.book.widget;

import android.view.View;

final class PageJumpListener implements View.OnClickListener {
	final NavSlider slider;
	final int page;

	PageJumpListener(NavSlider slider, int page) {
		this.slider = slider;
		this.page = page;
	}

	@Override
	public final void onClick(View v) {

		slider.pageJumpPopup.dismiss();

		slider.setProgress(page);
		slider.jumpToSelectedPage();
	}
}
