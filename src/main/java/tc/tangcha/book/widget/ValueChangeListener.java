package tc.tangcha.book.widget;

/**
 * Reports a value being reset or changed. onValueChanged also gives the max.
 */
public interface ValueChangeListener {
	void onValueReset(int value, int m);

	void onValueChanged(int value, int max);
}
