// Stand-in for the message banner's style builder: background colour and text size of a banner.
package a.a.a.a.a;

public final class f {
	/** Background colour, as a colour resource id (0: none). */
	public int c;
	/** Text size in sp. */
	public int m = 14;

	/** Builds the style; the builder serves as its own style. */
	public f a() {
		return this;
	}
}
