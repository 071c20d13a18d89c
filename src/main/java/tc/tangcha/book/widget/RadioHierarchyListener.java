/*
 * Hierarchy listener for a RadioLinearLayout. Each child added directly to that layout gets a
 * generated id if it has none, and the layout becomes its click listener. A removed child loses
 * its click listener. Every event, including those from other parents, is then passed on to the
 * optional delegate.
 */
package tc.tangcha.book.widget;

import android.view.View;
import android.view.ViewGroup;

import tc.tangcha.book.store.ViewUtils;

final class RadioHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
	private RadioHierarchyListener(RadioLinearLayout radioGroup) {
		this.layout = radioGroup;
	}

	RadioHierarchyListener(RadioLinearLayout radioGroup, byte b) {
		this(radioGroup);
	}

	final RadioLinearLayout layout;
	ViewGroup.OnHierarchyChangeListener delegate;

	@Override
	public final void onChildViewAdded(View parent, View child) {
		if (parent == layout) {
			// Only children without an id get a fresh one from ViewUtils; existing ids are kept.
			if (child.getId() == View.NO_ID) {
				child.setId(ViewUtils.nextId());
			}

			child.setOnClickListener(layout);
		}
		if (delegate != null) {
			delegate.onChildViewAdded(parent, child);
		}
	}

	@Override
	public final void onChildViewRemoved(View parent, View child) {
		if (parent == layout) {
			child.setOnClickListener(null);
		}
		if (delegate != null) {
			delegate.onChildViewRemoved(parent, child);
		}
	}
}
