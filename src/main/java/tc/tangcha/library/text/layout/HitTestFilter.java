/*
 * CharBoundList.hitTest asks it about a box's area first, then about its link.
 */
package tc.tangcha.library.text.layout;

/**
 * Chooses the kinds of region a hit test may return.
 */
public interface HitTestFilter
{
	boolean accept(RangePoint region);
}
