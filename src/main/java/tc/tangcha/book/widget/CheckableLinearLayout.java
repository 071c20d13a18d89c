/*
 * A LinearLayout that keeps its own checked flag. While the flag is set it adds the checked
 * drawable state, and each change of the flag is pushed down to its direct children that implement
 * Checkable.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean checked = false;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return this.checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so the checked state has room to be merged into the returned
		// array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value returns at once, so repeated calls neither refresh the drawable state
		// nor touch the children.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();

			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				if (view instanceof Checkable) {
					((Checkable) view).setChecked(checked);
				}
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
