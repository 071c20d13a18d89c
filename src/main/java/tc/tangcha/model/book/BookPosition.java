package tc.tangcha.model.book;

import tc.tangcha.library.text.model.PagePosition;

/**
 * Immutable pair of a paragraph offset and the page node it belongs to.
 */
public final class BookPosition
{
		public final int offset;
		public final PagePosition node;

		public BookPosition(int offset, PagePosition node)
		{
				this.offset = offset;
				this.node = node;
		}
}
