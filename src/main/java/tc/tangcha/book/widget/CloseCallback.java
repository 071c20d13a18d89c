/*
 * Declares a single hook called to signal a close; NavSlider and CloseTransition implement it.
 */
package tc.tangcha.book.widget;

public interface CloseCallback {
	void onClose();
}
