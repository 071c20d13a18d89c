/*
 * Keeps the checked id and makes the Checkable children agree with it in check. The layout's own
 * hierarchy listener is installed at construction; a listener set from outside becomes that
 * listener's delegate and does not replace it. Child layout params are made as LinearParams.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose Checkable children act as one radio group: a click on a child checks it,
 * unchecks the others and tells the listener the id of the newly checked child.
 */
public class RadioLinearLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * View.NO_ID until a child is checked.
	 */
	private int checkedId = View.NO_ID;
	private CheckedChangeListener listener;
	private final RadioHierarchyListener hierarchyListener = new RadioHierarchyListener(this, (byte) 0);

	public RadioLinearLayout(Context context) {
		super(context);
		// Calls super directly, because this class's own setter only replaces the delegate.
		super.setOnHierarchyChangeListener(hierarchyListener);
	}

	public RadioLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnHierarchyChangeListener(hierarchyListener);
	}

	/**
	 * Checks the child with this id and unchecks the others. The listener hears only of a change.
	 */
	public void check(int id) {
		// Checking the id that is already checked does nothing and notifies no one.
		if (id == checkedId) {
			return;
		}
		// Only direct children are visited; a Checkable nested deeper is left as it is.
		for (int i = 0, n = getChildCount(); i < n; i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(child.getId() == id);
			}
		}
		checkedId = id;
		if (listener != null) {
			listener.onCheckedChanged(id);
		}
	}

	/**
	 * @param listener told the id of each newly checked child; null for none.
	 */
	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener l) {
		// The outside listener becomes the delegate, and the internal listener stays installed.
		hierarchyListener.delegate = l;
	}

	@Override
	public void onClick(View child) {
		check(child.getId());
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LinearParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LinearParams();
	}
}
