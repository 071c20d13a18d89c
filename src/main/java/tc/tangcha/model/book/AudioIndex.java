package tc.tangcha.model.book;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import tc.tangcha.library.text.layout.ContentItem;

/**
 * Per-page audio entries and the spans built from them, grouped by audio file path.
 */
public final class AudioIndex {

	/**
	 * Give me a page, and I'll return the sorted audio entries of that page.
	 */
	public SparseArray spansByPage = new SparseArray();

	/**
	 * Sorted audio spans by audio file path.
	 */
	public Map spansByPath = new HashMap();

	/**
	 * Binary search for the span whose audio covers n.
	 *
	 * @return the span in refs[begin..end] whose audio includes n, or null if none
	 */
	public static AudioSpan findSpan(final int n, final int begin, final int end, final AudioSpan[] refs) {

		// Working bounds; both ends are inclusive, so begin > end means an empty range.
		int low = begin;
		int high = end;

		// binary search
		while (low <= high) {
			// Requires refs sorted by audio start with non-overlapping ranges.
			final int middle = (low + high) / 2;
			final int start = refs[middle].audio.start;
			// End is exclusive: with spans [0,5) and [5,9), n = 5 goes right and matches the
			// second.
			if (n >= refs[middle].audio.end) {
				low = middle + 1;
			}
			else if (n >= start) {
				return refs[middle];
			}
			else {
				high = middle - 1;
			}
		}

		return null;
	}

	/**
	 * Adds a span for the audio at the given index on the page of from.
	 */
	public final void addSpan(final ContentItem from, final ContentItem to, int index) {
		// index counts entries on the page in start order, from 0; a page without entries, or an
		// index past the last, adds nothing.
		final int page = from.getParagraphIndex();
		final TreeSet entries = (TreeSet) spansByPage.get(page);
		if (entries == null) {
			return;
		}

		Audio audio = null;

		final Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			final AudioEntry entry = (AudioEntry) iterator.next();
			if (index == 0) {
				audio = entry.second;
				break;
			}
			index--;
		}

		if (audio == null) {
			return;
		}

		final String path = audio.file.getPath();

		final AudioSpan span = new AudioSpan(from, to, audio);

		// Spans are ordered by their from item, so each path's set stays sorted by position.
		SortedSet spans = (SortedSet) spansByPath.get(path);
		if (spans == null) {
			spans = new TreeSet();
			spansByPath.put(path, spans);
		}

		spans.add(span);
	}
}
