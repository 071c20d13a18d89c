/*
 * Checks ChapterOffset against a hand-made TextModel whose paragraph kinds are 0, 5, 0, 0, 5, 0:
 * chapter 0 is paragraphs 0 and 1, chapter 1 is paragraphs 2 to 4, and chapter 2 is paragraph 5.
 * fromPosition maps a paragraph to its chapter and its offset from that chapter's start, and
 * resolve maps back, giving null beyond the model or for a null model.
 */
package tc.tangcha.model.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextParagraph;

/** Chapter offsets, the unit of synced progress and bookmarks: a chapter ends with a kind 5 paragraph. */
public class ChapterOffsetTest {

	private static final byte[] KINDS = {0, 5, 0, 0, 5, 0};

	private static final TextModel MODEL = new TextModel() {
		@Override
		public String getId() {
			return "";
		}

		@Override
		public int getParagraphCount() {
			return KINDS.length;
		}

		@Override
		public TextParagraph getParagraph(int index) {
			return new TextParagraph() {
				@Override
				public byte getKind() {
					return KINDS[index];
				}

				@Override
				public Entries entries() {
					// No entries are given, because only paragraph kinds matter to these checks.
					return null;
				}
			};
		}
	};

	@Test
	public void positionsCountFromTheStartOfTheirChapter() {
		// Paragraph 3 is one past chapter 1's start at paragraph 2, so the offset is 1, and the
		// element and char indices play no part.
		ChapterOffset offset = ChapterOffset.fromPosition(MODEL, new PagePosition(3, 2, 1));
		assertEquals(1, offset.chapter);
		assertEquals(1, offset.offset);
		// The end-of-section paragraph belongs to the chapter it ends.
		assertEquals(0, ChapterOffset.fromPosition(MODEL, new PagePosition(1, 0, 0)).chapter);
		// Paragraph 6 is past the last paragraph, so there is no offset.
		assertNull(ChapterOffset.fromPosition(MODEL, new PagePosition(6, 0, 0)));
	}

	@Test
	public void offsetsResolveToTheirParagraphOrToNothing() {
		assertEquals(3, ChapterOffset.resolve(MODEL, new ChapterOffset(1, 1)).getParagraphIndex());
		assertEquals(5, ChapterOffset.resolve(MODEL, new ChapterOffset(2, 0)).getParagraphIndex());
		// Chapter 2 holds only paragraph 5, so offset 1 in it, and chapter 3, resolve to nothing.
		assertNull(ChapterOffset.resolve(MODEL, new ChapterOffset(2, 1)));
		assertNull(ChapterOffset.resolve(MODEL, new ChapterOffset(3, 0)));
		assertNull(ChapterOffset.resolve(null, new ChapterOffset(0, 0)));
	}
}
