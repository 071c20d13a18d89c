/*
 * Callback that receives the adapter's item count before each change notification.
 */
package tc.tangcha.book.adapter;

public interface CountListener {
	void onCountChanged(int count);
}
