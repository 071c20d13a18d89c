package tc.tangcha.book.widget;

/**
 * Receives the new index when it changes.
 */
public interface IndexListener {

	public void onIndexChanged(int index);

}
