/*
 * Click handler for the cancel button of the page-jump popup; it only dismisses the slider's
 * pageJumpPopup.
 */
package tc.tangcha.book.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final NavSlider slider;
	
	CancelClickListener(NavSlider slider) {
		this.slider = slider;
	}

	@Override
	public final void onClick(View v) {
		slider.pageJumpPopup.dismiss();
	}
}
