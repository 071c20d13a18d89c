// Stand-in for the message banner's style and its builder: background colour and text size of a banner.
package de.keyboardsurfer.android.widget.crouton;

public final class Style {
	/** Background colour, as a colour resource id (0: none). */
	final int backgroundColorResourceId;
	/** Text size in sp. */
	final int textSize;

	private Style(Builder builder) {
		backgroundColorResourceId = builder.backgroundColorResourceId;
		textSize = builder.textSize;
	}

	public static final class Builder {
		/** Background colour, as a colour resource id (0: none). */
		public int backgroundColorResourceId;
		/** Text size in sp. */
		public int textSize = 14;

		/** Builds the style. */
		public Style build() {
			return new Style(this);
		}
	}
}
