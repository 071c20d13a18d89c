/*
 * An immutable pair of an int index and an arbitrary value.
 */
package tc.tangcha.model.book;

public final class IndexedValue {

	public final int index;

	public final Object value;

	public IndexedValue(final int index, final Object value) {
		this.index = index;
		this.value = value;
	}
}
