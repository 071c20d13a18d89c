/*
 * Turns a text model into pages. layoutPage walks the paragraphs from a cursor; buildLine fills
 * one line while Style follows the controls and links it meets; align justifies or centres the
 * line; place turns it into CharBound boxes and a LineInfo, painting them when asked. One Style
 * object lives across the lines of a paragraph, and styleAt rebuilds it whenever layout starts
 * mid-paragraph or enters a new paragraph. The painter in context, the font cache fields and the
 * per-id image loaders are shared by every layout this object runs. drawPage takes its start
 * position from PagerManager.
 */
package tc.tangcha.library.text.layout;

import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;

import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.bitmap.BitmapLoader;
import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.android.view.CanvasRenderer;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.image.FileImage;
import tc.tangcha.library.core.image.Image;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.library.core.paint.TextPainter;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.text.layout.config.SettingsHolder;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.sync.ReaderView;

/**
 * Lays a text model out in pages and paints them. A page is filled line by line: CJK text
 * breaks after any character (closing punctuation may hang into the margin, opening
 * punctuation never ends a line), other text breaks at spaces, and a word wider than the line
 * is cut. The first line of a paragraph is indented by two characters when the setting asks
 * for it. A chapter ends its page at the end-of-section paragraph. Subclasses give the margins
 * and colours.
 */
public abstract class LineStepper extends PageText
{
	private static final String FONT_FAMILY = "XinGothic";
	/**
	 * Checked only against one-char words, by their char: such a word may overflow the line
	 * instead of starting the next one.
	 */
	private static final String CLOSING = "\uff0c\u3002\u3001\uff1b\uff1a\uff01\uff1f\u300d\u300f\uff09\u300b\u3009\u201d\u2019\u2026\u3011\u3015,.;:!?)";
	/**
	 * A one-char piece of these left at the end of a line is moved to the next line.
	 */
	private static final String OPENING = "\u300c\u300e\uff08\u300a\u3008\u201c\u2018\u3010\u3014(";
	/**
	 * The kinds of Item: a word piece, a gap between words, an image, and the sign shown for a
	 * note link.
	 */
	private static final int WORD = 0;
	private static final int SPACE = 1;
	private static final int IMAGE = 2;
	private static final int SIGN = 3;

	protected final AppHolder app;
	private TextModel model;
	/** The painter last used to measure or paint. */
	public TextPainter context;
	/**
	 * A loader per image id, or null when the id has no file, so a failed lookup is not repeated;
	 * it is only touched under its own lock.
	 */
	private final HashMap<String, BitmapLoader> images = new HashMap<String, BitmapLoader>();

	protected LineStepper(AppHolder app)
	{
		this.app = app;
	}

	public abstract int getLeftMargin();

	public abstract int getRightMargin();

	public abstract int getTopMargin();

	public abstract int getBottomMargin();

	/** The colour of a word at position inside hyperlink (TextHyperlink.NONE outside one). */
	public abstract Color2 getTextColor(ContentItem position, TextHyperlink hyperlink);

	public abstract Color2 getHighlightingColor();

	public void setModel(TextModel model)
	{
		// The cached ids belong to the previous model's book, so they are dropped.
		synchronized (images)
		{
			images.clear();
		}
		this.model = model;
	}

	public final TextModel getModel()
	{
		return model;
	}

	/** Same as setModel. */
	public final void setContent(TextModel model)
	{
		setModel(model);
	}

	/** Same as getModel. */
	public final TextModel getSource()
	{
		return model;
	}

	/** Same as getModel. */
	public final TextModel getTextSource()
	{
		return model;
	}

	/** Sets the painter that measures the pages. */
	public final void setRenderer(TextPainter painter)
	{
		context = painter;
	}

	/**
	 * The painter that gives the page size. Before the reader's view has a size, the pages take
	 * the size of the screen, which the full-screen reader fills.
	 */
	public final TextPainter getPageSize()
	{
		// The fallback stays in context, so layoutLine and getSideMargin keep using it until
		// setRenderer or drawPage replaces it.
		if (context == null)
		{
			DisplayMetrics m = ((AppContext) AppEnvironment.instance).context.getResources().getDisplayMetrics();
			context = new CanvasRenderer(new Canvas(), m.widthPixels, m.heightPixels);
		}
		return context;
	}

	/** Same as getPageSize. */
	public final TextPainter getPageMetrics()
	{
		return getPageSize();
	}

	/** y of the first line. */
	public final int getTopOffset()
	{
		return getTopMargin();
	}

	/** x where lines start. */
	public final int getSideOffset()
	{
		return getLeftMargin();
	}

	/** x where lines end. */
	public final int getSideMargin()
	{
		// Reads context directly: it must have been set by setRenderer, getPageSize or drawPage
		// first, or this throws NullPointerException.
		return context.getWidth() - getRightMargin();
	}

	/**
	 * Lays out one page from start and puts the start of the next page into end. The page's
	 * lines and boxes are kept in state.
	 */
	public final void layoutLine(LayoutState state, TextCursor start, TextCursor end)
	{
		// With paint false this only measures; it uses context as the painter, so context must be
		// set.
		layoutPage(state, start, end, context, false);
	}

	/** Same as layoutLine. */
	public final void advance(LayoutState state, TextCursor start, TextCursor end)
	{
		layoutLine(state, start, end);
	}

	@Override
	public final LayoutState drawPage(TextPainter painter, int pageIndex)
	{
		context = painter;
		// The background is drawn before the checks, so a page with no position, or past the end
		// of the text, still shows blank.
		painter.drawBackground();
		ContentItem start = PagerManager.getInstance().getPositionAt(pageIndex);
		TextModel m = model;
		if (start == null || m == null || start.getParagraphIndex() >= m.getParagraphCount())
			return null;
		LayoutState state = new LayoutState();
		// A fresh state each time: the page starts at the paragraph's beginning, then the cursor
		// moves to the stored element and char.
		state.setStart(PageOffset.create(m, start.getParagraphIndex()));
		state.startLine.moveTo(start.getElementIndex(), start.getCharIndex());
		layoutPage(state, state.startLine, state.endLine, painter, true);
		return state;
	}

	/** The region of page under x, y that filter accepts, or null. */
	public final TextChunk findRegion(LayoutState page, int x, int y, HitTestFilter filter)
	{
		return page.chars.hitTest(x, y, filter);
	}

	/** The style at one place of a paragraph, changed by the controls and links met. */
	private static final class Style
	{
		boolean bold;
		boolean italic;
		boolean underline;
		boolean strike;
		boolean center;
		boolean heading;
		boolean image;
		int scale = 100;
		int shift;
		TextHyperlink link = TextHyperlink.NONE;
		int linkStart;
		int linkEnd;

		void apply(PageOffset paragraph, int index)
		{
			TextElement e = paragraph.getElement(index);
			// A link runs to the first later off-control of its kind, or to the last element when
			// none follows; place turns linkStart and linkEnd into each box's link region.
			if (e instanceof TextHyperlink)
			{
				link = (TextHyperlink) e;
				linkStart = index;
				linkEnd = paragraph.getElementCount() - 1;
				for (int i = index + 1; i < paragraph.getElementCount(); i++)
				{
					TextElement c = paragraph.getElement(i);
					if (c instanceof ControlElement && ((ControlElement) c).kind == link.kind && !((ControlElement) c).on)
					{
						linkEnd = i;
						break;
					}
				}
				return;
			}
			if (!(e instanceof ControlElement))
				return;
			ControlElement c = (ControlElement) e;
			// Inside a link, a control of the link's kind only closes it; an on-control of that
			// kind is ignored.
			if (c.kind == link.kind && link != TextHyperlink.NONE)
			{
				if (!c.on)
					link = TextHyperlink.NONE;
				return;
			}
			switch (c.kind)
			{
				case TextKind.BOLD:
					bold = c.on;
					break;
				case TextKind.ITALIC:
					italic = c.on;
					break;
				case TextKind.UNDERLINE:
					underline = c.on;
					break;
				case TextKind.STRIKE:
					strike = c.on;
					break;
				case TextKind.SUB:
				case TextKind.SUP:
					// Sub and sup shrink text to 70%; shift is 1 for sup and -1 for sub, and
					// textItem turns it into pixels.
					scale = c.on ? 70 : 100;
					shift = c.on ? (c.kind == TextKind.SUP ? 1 : -1) : 0;
					break;
				case TextKind.SMALL:
					scale = c.on ? 80 : 100;
					break;
				case TextKind.CENTER:
					center = c.on;
					break;
				case TextKind.IMAGE:
					image = c.on;
					break;
				default:
					if (c.kind >= TextKind.H1 && c.kind < TextKind.H1 + 6)
					{
						heading = c.on;
						bold = c.on;
						// H1 to H6 scale by the table and also set or clear bold: H2 is index 1,
						// so 140%. Ending a heading also clears bold that was set before it.
						scale = c.on ? new int[] { 160, 140, 125, 110, 100, 100 }[c.kind - TextKind.H1] : 100;
					}
					break;
			}
		}
	}

	/** One thing placed on a line. */
	private static final class Item
	{
		int type;
		int element;
		int startChar;
		int endChar;
		/**
		 * Relative to the start of the line; place adds the left margin.
		 */
		int x;
		int width;
		int ascent;
		int descent;
		int fontSize;
		boolean bold;
		boolean italic;
		boolean underline;
		boolean strike;
		int shift;
		TextHyperlink link;
		int linkStart;
		int linkEnd;
		BitmapLoader loader;
		ImageSize size;
	}

	/** One line being laid out. */
	private static final class Line
	{
		final ArrayList<Item> items = new ArrayList<Item>();
		/**
		 * Where the next line starts; an endElement equal to the element count means the paragraph
		 * is done.
		 */
		int endElement;
		int endChar;
		int width;
		int ascent;
		int descent;
		/**
		 * Set when the line stopped because the next thing did not fit; align justifies only such
		 * lines.
		 */
		boolean full;
	}

	/**
	 * The font last set on fontPainter. setFont skips the painter call when all of these match,
	 * and a different painter forces a new set.
	 */
	private int fontSize = -1;
	private boolean fontBold;
	private boolean fontItalic;
	private boolean fontUnderline;
	private boolean fontStrike;
	private TextPainter fontPainter;

	private void setFont(TextPainter p, int size, boolean bold, boolean italic, boolean underline, boolean strike)
	{
		if (p != fontPainter || size != fontSize || bold != fontBold || italic != fontItalic || underline != fontUnderline || strike != fontStrike)
		{
			p.setFont(FONT_FAMILY, size, bold, italic, underline, strike);
			fontPainter = p;
			fontSize = size;
			fontBold = bold;
			fontItalic = italic;
			fontUnderline = underline;
			fontStrike = strike;
		}
	}

	/** The characters as shown: converted when the reader shows the other Chinese script. */
	private char[] shown(TextWord word, int from, int to)
	{
		// Copies the chars, so the conversion never touches the model's buffer. measure and
		// drawing both go through here, so widths match what is drawn. Variants other than 1 and 2
		// leave the chars unchanged.
		char[] chars = new char[to - from];
		System.arraycopy(word.data, word.offset + from, chars, 0, chars.length);
		int variant = app.getChineseVariant();
		if (variant == 1)
			ChineseTextUtils.toTraditional(chars, 0, chars.length);
		else if (variant == 2)
			ChineseTextUtils.toSimplified(chars, 0, chars.length);
		return chars;
	}

	private BitmapLoader imageLoader(String id)
	{
		synchronized (images)
		{
			// Uses containsKey rather than get, so a cached null is returned without a new lookup.
			if (images.containsKey(id))
				return images.get(id);
			BitmapLoader loader = null;
			AppHolder holder = app;
			// A loader is made only when the app is a ReaderView with a book open and the image is
			// a FileImage.
			if (holder instanceof ReaderView && ((ReaderView) holder).currentBook != null)
			{
				Image image = ((ReaderView) holder).currentBook.metrics.get(id);
				if (image instanceof FileImage)
					loader = new BitmapLoader(((FileImage) image).file, 0, 0);
			}
			images.put(id, loader);
			return loader;
		}
	}

	private static boolean isNote(TextHyperlink link)
	{
		return link.type == 3;
	}

	/** Whether the paragraph shows anything from element from on. */
	private static boolean hasContent(PageOffset paragraph, int from)
	{
		// Only words, images and note links show; layoutPage skips a paragraph of controls and
		// spaces alone.
		for (int i = from; i < paragraph.getElementCount(); i++)
		{
			TextElement e = paragraph.getElement(i);
			if (e instanceof TextWord || e instanceof ImageElement || (e instanceof TextHyperlink && isNote((TextHyperlink) e)))
				return true;
		}
		return false;
	}

	private Item textItem(int type, int element, Style style, int base, TextPainter p)
	{
		Item item = new Item();
		item.type = type;
		item.element = element;
		// Base 40 at scale 70 gives size 28. A sup at base 30 gets shift 10, which adds 10 to the
		// ascent; a sub adds to the descent instead.
		item.fontSize = base * style.scale / 100;
		item.bold = style.bold;
		item.italic = style.italic;
		// Only words are underlined or struck, so gaps and signs draw no line.
		item.underline = style.underline && type == WORD;
		item.strike = style.strike && type == WORD;
		item.shift = style.shift * base / 3;
		item.link = style.link;
		item.linkStart = style.linkStart;
		item.linkEnd = style.linkEnd;
		// The font is set before reading descent, so the descent matches this size.
		setFont(p, item.fontSize, item.bold, item.italic, item.underline, item.strike);
		item.ascent = item.fontSize + Math.max(0, item.shift);
		item.descent = p.descent() + Math.max(0, -item.shift);
		return item;
	}

	private int measure(TextPainter p, TextWord word, int from, int to)
	{
		return p.getStringWidth(shown(word, from, to), 0, to - from);
	}

	/**
	 * Lays out one line of paragraph from element e, character c, with style already set to
	 * the style at that place.
	 */
	private Line buildLine(TextPainter p, PageOffset paragraph, int e, int c, Style style, int base, int width, int height)
	{
		// Changes style as controls are met, so the caller's style ends up as the style at the
		// line's end and carries into the next line. Item x values start at 0, and width here
		// already excludes any first-line indent.
		Line line = new Line();
		int count = paragraph.getElementCount();
		int x = 0;
		int i = e;
		int ci = c;
		while (i < count)
		{
			TextElement el = paragraph.getElement(i);
			if (el instanceof ControlElement || el instanceof TextHyperlink)
			{
				style.apply(paragraph, i);
				// A note link shows as one sign, a CJK char wide. If the sign does not fit after
				// other items, the line ends before the link, so the next line applies the link
				// again.
				if (el instanceof TextHyperlink && isNote(style.link))
				{
					Item sign = textItem(SIGN, i, style, base, p);
					sign.width = p.getCjkWidth();
					if (x + sign.width > width && !line.items.isEmpty())
					{
						line.full = true;
						break;
					}
					sign.x = x;
					x += sign.width;
					line.items.add(sign);
				}
				i++;
				continue;
			}
			if (isNote(style.link) && !(el instanceof ImageElement))
			{
				// the footnote sign stands for the text of a note link
				i++;
				ci = 0;
				continue;
			}
			// A space at the start of a line adds nothing; spaces at the end are removed after the
			// loop.
			if (el == TextElement.SPACE)
			{
				if (!line.items.isEmpty())
				{
					Item space = textItem(SPACE, i, style, base, p);
					space.width = p.spaceWidth();
					space.x = x;
					x += space.width;
					line.items.add(space);
				}
				i++;
				continue;
			}
			if (el instanceof ImageElement)
			{
				BitmapLoader loader = imageLoader(((ImageElement) el).id);
				// Images are sized against the whole text area. With no loader or no size an image
				// gets no item and is passed over; an image wider than the line is still placed
				// when it comes first.
				ImageSize size = loader == null ? null : p.getImageSize(loader, new ImageSize(width, height), ImageScale.IntegerCoefficientOriginal);
				if (size != null)
				{
					if (x + size.width > width && !line.items.isEmpty())
					{
						line.full = true;
						break;
					}
					Item item = new Item();
					item.type = IMAGE;
					item.element = i;
					item.loader = loader;
					item.size = size;
					item.width = size.width;
					item.ascent = size.height;
					item.link = style.link;
					item.linkStart = style.linkStart;
					item.linkEnd = style.linkEnd;
					item.x = x;
					x += size.width;
					line.items.add(item);
				}
				i++;
				continue;
			}
			if (!(el instanceof TextWord))
			{
				i++;
				continue;
			}
			TextWord word = (TextWord) el;
			Item item = textItem(WORD, i, style, base, p);
			item.startChar = ci;
			item.endChar = word.length;
			item.width = measure(p, word, ci, word.length);
			if (x + item.width > width)
			{
				boolean empty = true;
				for (Item it : line.items)
					if (it.type != SPACE)
						empty = false;
				if (!empty && word.length == 1 && CLOSING.indexOf(word.data[word.offset]) >= 0)
				{
					// closing punctuation hangs into the margin rather than start a line
					item.x = x;
					x += item.width;
					line.items.add(item);
					i++;
					line.full = true;
					break;
				}
				// The word is left for the next line: i and ci stay on it.
				if (!empty)
				{
					line.full = true;
					// opening punctuation never ends a line
					Item last = line.items.get(line.items.size() - 1);
					// Only when another item stays on the line, so moving the piece never empties
					// the line.
					if (last.type == WORD && line.items.size() > 1 && last.endChar - last.startChar == 1)
					{
						TextWord w = (TextWord) paragraph.getElement(last.element);
						if (OPENING.indexOf(w.data[w.offset + last.startChar]) >= 0)
						{
							line.items.remove(line.items.size() - 1);
							i = last.element;
							ci = last.startChar;
							// the controls between it and the break are met again on the next line
						}
					}
					break;
				}
				// a word wider than the line is cut
				int end = ci + 1;
				while (end < word.length && x + measure(p, word, ci, end + 1) <= width)
					end++;
				item.endChar = end;
				item.width = measure(p, word, ci, end);
				item.x = x;
				x += item.width;
				line.items.add(item);
				if (end < word.length)
				{
					// The rest of the word continues on the next line from char end.
					ci = end;
					line.full = true;
					break;
				}
				i++;
				ci = 0;
				continue;
			}
			item.x = x;
			x += item.width;
			line.items.add(item);
			i++;
			ci = 0;
		}
		// Trailing spaces would widen the line and take up justification room, so they are
		// removed.
		while (!line.items.isEmpty() && line.items.get(line.items.size() - 1).type == SPACE)
			line.items.remove(line.items.size() - 1);
		line.endElement = i;
		line.endChar = ci;
		for (Item it : line.items)
		{
			line.ascent = Math.max(line.ascent, it.ascent);
			line.descent = Math.max(line.descent, it.descent);
			// Items are in x order, so the last one sets the width.
			line.width = it.x + it.width;
		}
		return line;
	}

	/** Spreads a full line over the width, or centres it. */
	private static void align(Line line, int width, boolean center)
	{
		// Hanging punctuation can make extra negative; the line is then left as it is.
		int extra = width - line.width;
		int n = line.items.size();
		if (extra <= 0 || n == 0)
			return;
		if (center)
		{
			for (Item it : line.items)
				it.x += extra / 2;
			return;
		}
		// Lines that are not full, such as a paragraph's last line, and lines with a single item
		// stay left-aligned.
		if (!line.full || n < 2)
			return;
		int spaces = 0;
		for (Item it : line.items)
			if (it.type == SPACE)
				spaces++;
		// Latin lines widen their spaces; CJK lines spread the room between all characters.
		for (int i = 0, k = 0; i < n; i++)
		{
			Item it = line.items.get(i);
			// With spaces, each item after k spaces moves by extra * k / spaces, so items after
			// the last space move by the whole extra and end at the right edge. Without spaces, an
			// extra of 10 over 6 items gives moves of 0, 2, 4, 6, 8 and 10.
			it.x += spaces > 0 ? extra * k / spaces : extra * i / (n - 1);
			if (it.type == SPACE)
				k++;
		}
	}

	/** The style at element index of paragraph, from its controls before it. */
	private static Style styleAt(PageOffset paragraph, int index)
	{
		// Replays every control before index onto a fresh style; the cost grows with index.
		Style style = new Style();
		for (int i = 0; i < index && i < paragraph.getElementCount(); i++)
			style.apply(paragraph, i);
		return style;
	}

	private void layoutPage(LayoutState state, TextCursor start, TextCursor end, TextPainter p, boolean paint)
	{
		state.chars.clear();
		state.lines.clear();
		// drawPage passes state.startLine itself; other callers have their start copied in.
		if (state.startLine != start)
			state.startLine.setCursor(start);
		// A copy, so start itself is not moved.
		TextCursor cursor = new TextCursor(start);
		int base = SettingsHolder.getInstance().fontSize.get();
		boolean indent = SettingsHolder.getInstance().firstLineIndent.get() == 2;
		int left = getLeftMargin();
		int width = p.getWidth() - getRightMargin() - left;
		int top = getTopMargin();
		int bottom = p.getHeight() - getBottomMargin();
		// The gap below each line: base 30 gives 12 px.
		int spacing = base * 2 / 5;
		// Base metrics are read with the base font set: the fallback line height, and the indent
		// of two CJK widths.
		setFont(p, base, false, false, false, false);
		int baseAscent = base;
		int baseDescent = p.descent();
		int indentWidth = 2 * p.getCjkWidth();
		int y = top;
		boolean filled = false;
		Style style = null;
		while (cursor.paragraph != null)
		{
			PageOffset paragraph = cursor.paragraph;
			// End-of-section paragraphs, and paragraphs with nothing left to show, place no line.
			if (paragraph.isEndOfSection() || !hasContent(paragraph, cursor.elementIndex))
			{
				if (paragraph.isLast())
				{
					// At the last paragraph the cursor goes to its end, so end marks the end of
					// the text.
					cursor.moveTo(paragraph.getElementCount(), 0);
					break;
				}
				PageOffset next = paragraph.next();
				cursor.setParagraph(next);
				// The next paragraph's style is rebuilt from that paragraph's own start.
				style = null;
				// a chapter ends its page at the end-of-section paragraph
				if (filled && (paragraph.isEndOfSection() || next.isEndOfSection()))
					break;
				continue;
			}
			if (style == null)
				style = styleAt(paragraph, cursor.elementIndex);
			boolean first = cursor.elementIndex == 0 && cursor.charIndex == 0;
			// Space above a paragraph's first line is base / 4, except at the top of a page.
			int offset = first && filled ? base / 4 : 0;
			boolean centered = style.center;
			// The indent narrows the line for buildLine, and the items are shifted right by it
			// afterwards.
			int shift = first && indent && isIndented(paragraph) ? indentWidth : 0;
			Line line = buildLine(p, paragraph, cursor.elementIndex, cursor.charIndex, style, base, width - shift, bottom - top);
			// A line that placed nothing and did not move is pushed on by one element, so the loop
			// cannot spin in place.
			if (line.items.isEmpty() && line.endElement == cursor.elementIndex && line.endChar == cursor.charIndex)
				line.endElement++;
			// A line without items takes the base font's height.
			if (line.ascent == 0)
			{
				line.ascent = baseAscent;
				line.descent = baseDescent;
			}
			// Lines that hold a type 4 link get base / 2 more room above, where drawLabels puts
			// the label text.
			boolean labels = false;
			for (Item it : line.items)
				if (it.link != null && it.link.type == 4)
					labels = true;
			if (labels)
				offset += base / 2;
			// The first line is always placed, even when it is taller than the page, so every page
			// advances.
			if (filled && y + offset + line.ascent + line.descent > bottom)
				break;
			for (Item it : line.items)
				it.x += shift;
			// The width now includes the indent, and align compares it with the full width.
			line.width += shift;
			// Centred when the style was centred at either end of the line, or when the line is a
			// single image.
			align(line, width, centered || style.center || (line.items.size() == 1 && line.items.get(0).type == IMAGE));
			place(state, paragraph, line, left, y + offset, offset, spacing, p, paint, base);
			y += offset + line.ascent + line.descent + spacing;
			filled = true;
			cursor.moveTo(line.endElement, line.endChar);
		}
		end.setCursor(cursor);
	}

	/** Whether the paragraph is plain text, which the first-line indent applies to. */
	private static boolean isIndented(PageOffset paragraph)
	{
		// Judged by the style at the first word: a paragraph with an image before any word, or
		// with no word at all, is not indented.
		Style style = new Style();
		for (int i = 0; i < paragraph.getElementCount(); i++)
		{
			TextElement e = paragraph.getElement(i);
			if (e instanceof ImageElement)
				return false;
			if (e instanceof TextWord)
				return !style.center && !style.heading && !style.image;
			style.apply(paragraph, i);
		}
		return false;
	}

	/** Records the boxes and the line in state and, with paint, draws them. */
	private void place(LayoutState state, PageOffset paragraph, Line line, int left, int lineTop, int offset, int spacing, TextPainter p,
			boolean paint, int base)
	{
		int index = paragraph.getIndex();
		// An empty line starts and ends at its end position.
		LineInfo info = new LineInfo(paragraph, line.items.isEmpty() ? line.endElement : line.items.get(0).element,
				line.items.isEmpty() ? line.endChar : line.items.get(0).startChar);
		// top and bottom bracket this line's boxes in state.chars; spaces get no box, so taps
		// never land on them.
		info.top = state.chars.size();
		info.offset = offset;
		info.height = line.ascent + line.descent;
		info.spacing = spacing;
		info.endElement = line.endElement;
		info.endChar = line.endChar;
		int baseline = lineTop + line.ascent;
		int bottom = lineTop + info.height;
		for (Item it : line.items)
		{
			if (it.type == SPACE)
				continue;
			int x = left + it.x;
			// Every box inside a link gets a region spanning the whole link, from linkStart to
			// linkEnd.
			RangePoint link = it.link == null || it.link == TextHyperlink.NONE ? null
					: new LinkPoint(index, it.linkStart, it.linkEnd, it.link);
			int elementLength = 1;
			RangePoint area;
			if (it.type == IMAGE)
			{
				ImageElement image = (ImageElement) paragraph.getElement(it.element);
				// The url is worked out once and kept on the model's element.
				if (image.url == null)
					image.url = imageUrl(image.id);
				area = new ImagePoint(index, it.element, image);
			}
			else if (it.type == SIGN)
				area = new EmbeddedRangePoint(index, it.element);
			else
			{
				area = new WordRangePoint(index, it.element);
				elementLength = ((TextWord) paragraph.getElement(it.element)).length;
			}
			// Images stand on the baseline, while other boxes span the whole line height; all of
			// them share the line bottom.
			int boxTop = it.type == IMAGE ? baseline - it.size.height : lineTop;
			// Boxes that are not words cover char 0 to 1 of an element of length 1.
			CharBound box = new CharBound(index, it.element, it.startChar, it.type == WORD ? it.endChar : 1, elementLength, x, boxTop,
					x + it.width, bottom, area, link);
			state.chars.add(box);
			if (!paint)
				continue;
			if (it.type == IMAGE)
				p.drawImage(x, baseline, it.loader, it.size, ImageScale.IntegerCoefficientOriginal);
			else if (it.type == SIGN)
				p.drawFootnoteSign(x, baseline, it.width);
			else
			{
				TextWord word = (TextWord) paragraph.getElement(it.element);
				setFont(p, it.fontSize, it.bold, it.italic, it.underline, it.strike);
				// The box itself is passed as the word's position.
				p.setTextColor(getTextColor(box, it.link));
				char[] chars = shown(word, it.startChar, it.endChar);
				// A positive shift, as for sup, raises the text.
				p.drawString(x, baseline - it.shift, chars, 0, chars.length);
			}
		}
		if (paint)
			drawLabels(line, left, lineTop, p, base);
		info.bottom = state.chars.size();
		state.lines.add(info);
	}

	/** Draws the text of each label link over the words it spans, at half size. */
	private void drawLabels(Line line, int left, int lineTop, TextPainter p, int base)
	{
		int i = 0;
		while (i < line.items.size())
		{
			Item first = line.items.get(i);
			if (first.link == null || first.link.type != 4)
			{
				i++;
				continue;
			}
			int j = i;
			// Consecutive items holding the same link object form one label span.
			while (j + 1 < line.items.size() && line.items.get(j + 1).link == first.link)
				j++;
			Item last = line.items.get(j);
			int from = left + first.x;
			int to = left + last.x + last.width;
			setFont(p, base, false, false, false, false);
			// Centred over the span, 2 px above the top of the line.
			p.drawLabel((from + to) / 2, lineTop - 2, to - from, first.link.value);
			i = j + 1;
		}
	}

	/** The address the image viewer opens: "imagefile:" + path + "\0" + offset + "\0" + length. */
	private String imageUrl(String id)
	{
		AppHolder holder = app;
		// Returns null when no reader book is open or the image is not a FileImage.
		if (!(holder instanceof ReaderView) || ((ReaderView) holder).currentBook == null)
			return null;
		Image image = ((ReaderView) holder).currentBook.metrics.get(id);
		return image instanceof FileImage ? "imagefile:" + ((FileImage) image).file.getPath() + "\0" + 0 + "\0" + 0 : null;
	}
}
