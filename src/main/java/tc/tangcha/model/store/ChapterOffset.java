/*
 * Converts between a flat paragraph index in a TextModel and a chapter/offset pair, in both
 * directions. fromPosition counts the END_OF_SECTION paragraphs before the position to get the
 * chapter, and measures the offset from the paragraph just after the last one. resolve walks
 * forward until it has passed that many such paragraphs, then adds the offset. For a paragraph
 * inside the model the two give each other back, except that resolve always returns element 0 and
 * char 0.
 */
package tc.tangcha.model.store;

import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.library.text.model.TextModel;

/**
 * A position as the server keeps it: the chapter, counted by the end-of-section paragraphs
 * (kind 5) before it, and the paragraph within that chapter.
 */
public final class ChapterOffset
{
		public final int chapter;
		public final int offset;

		public ChapterOffset(int chapter, int offset)
		{
				this.chapter = chapter;
				this.offset = offset;
		}

		/**
		 * @return null when there is no model or the position lies outside it
		 */
		public static ChapterOffset fromPosition(TextModel model, ContentItem position)
		{
				// The position is read before any check, so it must not be null; only the model
				// and the index range are checked.
				int paragraph = position.getParagraphIndex();
				if (model == null || paragraph < 0 || paragraph >= model.getParagraphCount())
						return null;
				int chapter = 0;
				int start = 0;
				for (int i = 0; i < paragraph; i++)
				{
						if (model.getParagraph(i).getKind() == TextKind.END_OF_SECTION)
						{
								// With section ends at paragraphs 2 and 5, paragraph 4 passes only
								// the end at 2: chapter 1, start 3, offset 1.
								chapter++;
								start = i + 1;
						}
				}
				return new ChapterOffset(chapter, paragraph - start);
		}

		/**
		 * The start of the paragraph the offset names.
		 *
		 * @return null when the model has no such chapter or paragraph
		 */
		public static ContentItem resolve(TextModel model, ChapterOffset offset)
		{
				if (model == null || offset.chapter < 0 || offset.offset < 0)
						return null;
				int count = model.getParagraphCount();
				int start = 0;
				// The loop stops right after the wanted section end: for chapter 1 with ends at 2
				// and 5, start stops at 3. If the model has fewer ends, start runs up to count,
				// and the check below returns null.
				for (int chapter = 0; chapter < offset.chapter && start < count; start++)
				{
						if (model.getParagraph(start).getKind() == TextKind.END_OF_SECTION)
								chapter++;
				}
				int paragraph = start + offset.offset;
				// Element and char index are always 0, because the stored pair names only a
				// paragraph.
				return paragraph < count ? new PagePosition(paragraph, 0, 0) : null;
		}
}
