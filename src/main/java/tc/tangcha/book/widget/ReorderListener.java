/*
 * Callback interface for reordering by drag; each method gives the dropped item's position and the
 * position it lands next to.
 */
package tc.tangcha.book.widget;

/**
 * Reports a dragged item dropped before or after a target item, both given by position.
 */
public interface ReorderListener {
	void onDropBefore(int position, int targetPosition);

	void onDropAfter(int position, int targetPosition);
}
