package tc.tangcha.book.widget;

/**
 * 标记
 */
public interface Marker {

}
