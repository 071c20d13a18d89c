/*
 * Lays out hand-built paragraphs in a TextPageCache on a 320 by 480 canvas through BookDataColors,
 * and checks line breaking, justification, first-line indent, hanging punctuation and page ends
 * from the boxes the layout returns. setUp gives the stepper its content model and renderer before
 * it reads the margins, and sets a first-line indent of one character, which a test may change.
 * Each test adds paragraphs with paragraph and lays out a page that either starts at a paragraph
 * or follows an earlier page. It then reads each line back as a range of CharBound boxes in
 * page.chars, with top inclusive and bottom exclusive.
 */
package tc.tangcha.library.text.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Canvas;

import tc.tangcha.library.android.view.BookDataColors;
import tc.tangcha.library.android.view.CanvasRenderer;
import tc.tangcha.library.text.cache.TextPageCache;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.sync.ReaderView;

/** The layout rules, through the stepper that pages a book (PagerManager's BookDataColors). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineStepperTest {
	private TextPageCache model;
	private LineStepper stepper;
	private int left;
	private int right;

	@Before
	public void setUp() {
		model = new TextPageCache(null, "en", 16, 4096, RuntimeEnvironment.getApplication().getCacheDir().getPath(), "text", null);
		stepper = new BookDataColors(new ReaderView());
		stepper.setContent(model);
		stepper.setRenderer(new CanvasRenderer(new Canvas(), 320, 480));
		// left is the x at which every line's first box starts, and right is the x of the right
		// margin on the 320-wide canvas, where justified lines must end.
		left = stepper.getLeftMargin();
		right = 320 - stepper.getRightMargin();
		// The indent lives in a shared settings singleton, so every test starts from 1 here, and
		// the CJK test raises it to 2 itself.
		SettingsHolder.getInstance().firstLineIndent.setValue(1);
	}

	private void paragraph(byte kind, String text) {
		model.createParagraph(kind);
		// A null text gives a paragraph with no text, which is what the end-of-section marker
		// needs.
		if (text != null)
			model.addText(text.toCharArray(), text.length());
	}

	/** Lays out the page that starts at paragraph p. */
	private LayoutState page(int p) {
		LayoutState page = new LayoutState();
		page.setStart(PageOffset.create(model, p));
		// layoutLine fills page.lines and page.chars starting from startLine, and leaves endLine
		// where the following page must begin, which next relies on.
		stepper.layoutLine(page, page.startLine, page.endLine);
		return page;
	}

	private static CharBound first(LayoutState page, int line) {
		return page.chars.get(page.lines.get(line).top);
	}

	private static CharBound last(LayoutState page, int line) {
		// bottom is exclusive, so the line's last box is at bottom - 1.
		return page.chars.get(page.lines.get(line).bottom - 1);
	}

	/** The text of the words in a line's boxes, one space between boxes. */
	private String line(LayoutState page, int line) {
		StringBuilder text = new StringBuilder();
		for (int i = page.lines.get(line).top; i < page.lines.get(line).bottom; i++) {
			CharBound box = page.chars.get(i);
			// Each box names its paragraph and element, and startChar..endChar is the part of that
			// word the box holds, so a word cut across two lines gives only its own piece here.
			TextWord word = (TextWord) PageOffset.create(model, box.getParagraphIndex()).getElement(box.getElementIndex());
			text.append(text.length() == 0 ? "" : " ").append(word.data, word.offset + box.startChar, box.endChar - box.startChar);
		}
		return text.toString();
	}

	/** Lays out the page that follows page. */
	private LayoutState next(LayoutState page) {
		LayoutState next = new LayoutState();
		// The following page starts exactly at the earlier page's endLine, so nothing is skipped
		// or laid out twice.
		next.startLine.setCursor(page.endLine);
		stepper.layoutLine(next, next.startLine, next.endLine);
		return next;
	}

	@Test
	public void latinTextBreaksBetweenWordsFullLinesAreJustifiedAndAnOverlongWordIsCut() {
		String text = "The river ran past the old mill, slow and brown in the summer light, and Mina walked up to the hill. "
				+ "Pneumonoultramicroscopicsilicovolcanoconiosisandmore end";
		paragraph(TextKind.TEXT_PARAGRAPH, text);
		LayoutState page = page(0);

		int count = page.lines.size();
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < count; i++) {
			assertEquals(left, first(page, i).left);
			// Lines that end with a whole word are spread to the right edge, but the last.
			if (i < count - 1 && last(page, i).isTrailing())
				assertEquals(right, last(page, i).right);
			// A line whose first box leads a word was preceded by a space in the source text,
			// while the rest of a cut word continues without one, so the joined lines must rebuild
			// the paragraph exactly, including the overlong word.
			words.append(i > 0 && first(page, i).isLeading() ? " " : "").append(line(page, i));
		}
		// The last line is not spread, so it stops short of the right margin.
		assertTrue(last(page, count - 1).right < right);
		assertTrue(count > 5);
		assertEquals(text, words.toString());
	}

	@Test
	public void cjkTextBreaksAfterAnyCharacterTheFirstLineIsIndentedAndClosingPunctuationHangs() {
		SettingsHolder.getInstance().firstLineIndent.setValue(2);
		// Two hundred copies of one CJK character; each character becomes an element of its own,
		// so a line may break after any of them.
		String hills = new String(new char[200]).replace('\0', '\u5c71');
		paragraph(TextKind.TEXT_PARAGRAPH, hills);
		LayoutState page = page(0);
		// full is the box count of an unindented line. The first line holds two fewer boxes
		// because an indent of 2 takes two character widths.
		int full = page.lines.get(1).bottom - page.lines.get(1).top;
		int firstLine = page.lines.get(0).bottom - page.lines.get(0).top;

		assertEquals(200, PageOffset.create(model, 0).getElementCount());
		assertEquals(full - 2, firstLine);
		assertEquals(left + 2 * (first(page, 1).right - first(page, 1).left), first(page, 0).left);
		assertEquals(right, last(page, 0).right);
		assertEquals(right, last(page, 1).right);

		// A comma that would start the second line hangs past the end of the first.
		paragraph(TextKind.TEXT_PARAGRAPH, hills.substring(0, firstLine) + "\uff0c" + hills);
		page = page(1);
		// The first line takes firstLine + 1 boxes, because the comma stays at the end past right
		// instead of moving down to start the next line.
		assertEquals(firstLine + 1, page.lines.get(0).bottom - page.lines.get(0).top);
		assertEquals("\uff0c", line(page, 0).substring(line(page, 0).length() - 1));
		assertTrue(last(page, 0).right > right);
		assertEquals("\u5c71", line(page, 1).substring(0, 1));
	}

	@Test
	public void aPageHoldsTheLinesThatFitAndAChapterEndsItsPage() {
		paragraph(TextKind.TEXT_PARAGRAPH, "The end.");
		// Paragraph 1 is the end-of-section marker that closes the short chapter.
		paragraph(TextKind.END_OF_SECTION, null);
		for (int i = 0; i < 12; i++)
			paragraph(TextKind.TEXT_PARAGRAPH, "From the hill they could see the whole valley, green and wide, and the river below it.");
		LayoutState chapter = page(0);
		assertEquals(1, chapter.lines.size());
		// The page ends at the end-of-section paragraph: the next chapter starts a new page.
		assertEquals(1, chapter.endLine.getParagraphIndex());

		LayoutState page = next(chapter);
		LayoutState following = next(page);
		int bottom = 480 - stepper.getBottomMargin();
		CharBound end = last(page, page.lines.size() - 1);
		// The page after the chapter begins at the start of paragraph 2, the first paragraph after
		// the marker, written by CharBound.toString as three indices.
		assertEquals("2 0 0", first(page, 0).toString());
		// A page is full when its last line's bottom fits above the bottom margin and one more
		// line, as tall as the following page's first line, would not.
		assertTrue(end.bottom <= bottom && end.bottom + following.lines.get(0).height > bottom);
		// The following page starts at this page's endLine, which lies after this page's last box,
		// so no box appears on both pages.
		assertEquals(0, first(following, 0).compareTo(page.endLine));
		assertTrue(first(following, 0).compareTo(end) > 0);
	}
}
