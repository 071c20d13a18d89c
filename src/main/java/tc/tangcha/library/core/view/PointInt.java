/*
 * A plain mutable pair of coordinates with public fields.
 */
package tc.tangcha.library.core.view;

/**
 * A mutable point in pixels.
 */
public final class PointInt
{
	public int x;
	public int y;

	public PointInt(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
