/*
 * Lets DragController register drop targets at drag start and clear them afterwards.
 */
package tc.tangcha.book.widget.drag;

interface DragLayerListener {
	void registerDropTargets();

	void clearDropTargets();
}
