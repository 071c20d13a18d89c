/*
 * An immutable colour of three components; the constructor does not check their range.
 */
package tc.tangcha.library.core.style;

/**
 * An opaque RGB colour; each component is 0 to 255.
 */
public final class Color2
{
	public final int red;
	public final int green;
	public final int blue;

	public Color2(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
