package tc.tangcha.model.book;

import tc.tangcha.library.text.layout.ContentItem;

/**
 * Ties an audio clip to the content range it covers; constructing one attaches the span to the
 * audio.
 */
public final class AudioSpan implements Comparable {

	/**
	 * from pos.
	 */
	public final ContentItem from;

	/**
	 * to pos.
	 */
	public final ContentItem to;

	public final Audio audio;

	public AudioSpan(final ContentItem from, final ContentItem to, final Audio audio) {
		this.from = from;
		this.to = to;
		this.audio = audio;
		this.audio.setSpan(this);
	}

	public final int compareTo(final Object another) {
		if (another == null || !(another instanceof AudioSpan)) {
			return 1;
		}

		// When compareTo gives 0, a TreeSet treats the spans as duplicates and keeps only the
		// first.
		return from.compareTo(((AudioSpan) another).from);
	}
}
