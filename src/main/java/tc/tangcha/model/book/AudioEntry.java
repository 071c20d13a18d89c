package tc.tangcha.model.book;

import android.util.Pair;

/**
 * Pairs an audio start (first) with its Audio (second), so a TreeSet orders a page's audio by
 * start.
 */
public final class AudioEntry extends Pair<Integer, Audio> implements Comparable {

	public AudioEntry(final AudioIndex index, final Integer intStart, final Audio audio) {
		super(intStart, audio);
		this.index = index;
	}

	final AudioIndex index;

	/**
	 * Compare by their start position.
	 */
	public final int compareTo(final Object entryTarget) {
		return ((Integer) this.first) - ((Integer) ((AudioEntry) entryTarget).first);
	}
}
