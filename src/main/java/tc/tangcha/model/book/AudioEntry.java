/*
 * Pairs an Audio with its start position and its owning AudioIndex. Entries sort by start, which
 * orders the per-page TreeSets that AudioIndex and BookReader walk.
 */
package tc.tangcha.model.book;

import android.util.Pair;

public final class AudioEntry extends Pair<Integer, Audio> implements Comparable {

	public AudioEntry(final AudioIndex index, final Integer start, final Audio audio) {
		super(start, audio);
		this.index = index;
	}

	final AudioIndex index;

	/**
	 * Compare by their start position.
	 */
	public final int compareTo(final Object other) {
		return this.first - ((AudioEntry) other).first;
	}
}
