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
	 * @return the span in refs[intBegin..intEnd] whose audio includes n, or null if none
	 */
	public static AudioSpan findSpan(final int n, final int intBegin, final int intEnd, final AudioSpan[] refs) {

		// Working bounds; both ends are inclusive, so intBegin > intEnd means an empty range.
		int intBegin2 = intBegin;
		int intEnd2 = intEnd;

		// binary search
		while (intBegin2 <= intEnd2) {
			// Requires refs sorted by audio start with non-overlapping ranges.
			final int intMiddle = (intBegin2 + intEnd2) / 2;
			final int start = refs[intMiddle].audio.start;
			// End is exclusive: with spans [0,5) and [5,9), n = 5 goes right and matches the
			// second.
			if (n >= refs[intMiddle].audio.end) {
				intBegin2 = intMiddle + 1;
			}
			else if (n >= start) {
				return refs[intMiddle];
			}
			else {
				intEnd2 = intMiddle - 1;
			}
		}

		return null;
	}

	/**
	 * Adds a span for the audio at the given index on the page of from.
	 */
	public final void addSpan(final ContentItem from, final ContentItem to, int strong) {
		// strong counts entries on the page in start order, from 0; a page without entries, or an
		// index past the last, adds nothing.
		final int page = from.getParagraphIndex();
		final TreeSet goo = (TreeSet) spansByPage.get(page);
		if (goo == null) {
			return;
		}

		Audio audio = null;

		final Iterator iterator = goo.iterator();
		while (iterator.hasNext()) {
			final AudioEntry a = (AudioEntry) iterator.next();
			if (strong == 0) {
				audio = (Audio) a.second;
				break;
			}
			strong--;
		}

		if (audio == null) {
			return;
		}

		final String path = audio.file.getPath();

		final AudioSpan span = new AudioSpan(from, to, audio);

		// Spans are ordered by their from item, so each path's set stays sorted by position.
		SortedSet st = (SortedSet) spansByPath.get(path);
		if (st == null) {
			st = new TreeSet();
			spansByPath.put(path, st);
		}

		st.add(span);

		String message = "add audio span: " + span.from + " " + span.to;
	}
}
