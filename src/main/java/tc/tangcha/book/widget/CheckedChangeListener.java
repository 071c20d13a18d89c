/*
 * Callback interface through which RadioLinearLayout reports the checked child's id.
 */
package tc.tangcha.book.widget;

/**
 * Receives the id of the newly checked child when it changes.
 */
public interface CheckedChangeListener {

	public void onCheckedChanged(int checkedId);

}
