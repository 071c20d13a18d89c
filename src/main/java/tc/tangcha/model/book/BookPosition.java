package tc.tangcha.model.book;

import tc.tangcha.library.text.model.TextModel;

/**
 * Immutable pair of a paragraph offset and the page node it belongs to.
 */
public final class BookPosition
{
		public final int offset;
		/** The same paragraph offset, under the name the page provider reads. */
		public final int paragraphIndex;
		public final TextModel node;

		public BookPosition(int offset, TextModel node)
		{
				this.offset = offset;
				this.paragraphIndex = offset;
				this.node = node;
		}
}
