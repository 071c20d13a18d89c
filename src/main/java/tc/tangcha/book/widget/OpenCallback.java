/*
 * Declares a single hook called to signal an open; NavSlider and OpenTransition implement it.
 */
package tc.tangcha.book.widget;

public interface OpenCallback {
	void onOpen();
}
