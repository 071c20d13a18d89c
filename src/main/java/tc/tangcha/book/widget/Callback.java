/*
 * Declares one parameterless action hook for implementers to run when asked.
 */
package tc.tangcha.book.widget;

public interface Callback {

	void onAction();

}
