/*
 * Turns one paragraph of a TextModel into a list of layout elements and shares the result through
 * a bounded cache keyed by model identity and paragraph index. The constructor reads the
 * paragraph's entries once, in order. Text entries go through addText, and each control, label
 * control or element entry becomes exactly one element. Every caller of create, paragraphAt or
 * next gets the same cursor for a paragraph. Its element list is not rebuilt when the model
 * changes, until clearCache runs.
 */
package tc.tangcha.library.text.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.text.model.TextKind;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.model.TextParagraph;

/**
 * Paragraph cursor: the elements of one paragraph of a model. Text is split into one word per
 * CJK character and, elsewhere, into words and spaces. Cursors are shared through a small cache
 * that ContentReset empties.
 */
public final class PageOffset
{
	private static final int CACHE_SIZE = 256;
	/**
	 * The true flag sets access order, which makes this a least-recently-used cache: once a put
	 * raises the size to 257, the cursor used longest ago is dropped. Because get also reorders
	 * entries, even reads change the map, so every access must hold its lock.
	 */
	private static final Map<Object, PageOffset> cache = new LinkedHashMap<Object, PageOffset>(CACHE_SIZE, 0.75f, true)
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Object, PageOffset> eldest)
		{
			return size() > CACHE_SIZE;
		}
	};

	public final TextModel model;
	private final int index;
	private final byte kind;
	private final ArrayList<TextElement> elements = new ArrayList<TextElement>();

	private PageOffset(TextModel model, int index)
	{
		this.model = model;
		this.index = index;
		TextParagraph paragraph = model.getParagraph(index);
		kind = paragraph.getKind();
		TextParagraph.Entries e = paragraph.entries();
		while (e.next())
		{
			switch (e.getType())
			{
				case TextParagraph.TEXT:
					addText(e.getTextData(), e.getTextOffset(), e.getTextLength());
					break;
				case TextParagraph.CONTROL:
					elements.add(new ControlElement(e.getControlKind(), e.isControlStart()));
					break;
				case TextParagraph.LABEL_CONTROL:
					elements.add(new TextHyperlink(e.getControlKind(), e.getLinkType(), e.getLabel()));
					break;
				case TextParagraph.ELEMENT:
					elements.add(new ImageElement(e.getElementId()));
					break;
				// Any other entry type adds no element, so it takes up no element index.
				default:
					break;
			}
		}
	}

	/** Characters that stand alone on a line: CJK ideographs, kana, Hangul and full-width signs. */
	public static boolean isCjk(char c)
	{
		return ChineseTextUtils.isCjkChar(c) || ChineseTextUtils.isSeparator(c) || ChineseTextUtils.isFullWidthPunctuation(c)
				|| (c >= '\u2e80' && c <= '\u33ff') || (c >= '\uac00' && c <= '\ud7af') || (c >= '\uff00' && c <= '\uffef');
	}

	/**
	 * Splits a slice of model characters into elements, where wordStart is the start of the open
	 * word or -1 when no word is open. Example: "ab  c中d" gives the word "ab", one SPACE, the word
	 * "c", the word "中" and the word "d".
	 */
	private void addText(char[] data, int offset, int length)
	{
		int end = offset + length;
		int wordStart = -1;
		for (int i = offset; i < end; i++)
		{
			char c = data[i];
			// U+3000 also lies inside isCjk's range, but it is tested as a space first, so it
			// becomes a SPACE and not a one-character word.
			boolean space = Character.isWhitespace(c) || c == '\u00a0' || c == '\u3000';
			if (space || isCjk(c))
			{
				if (wordStart >= 0)
				{
					elements.add(new TextWord(data, wordStart, i - wordStart));
					wordStart = -1;
				}
				// A CJK character becomes a one-character word. A space is added only when the
				// list is empty or its last element is not SPACE, so a run of spaces collapses
				// into one, even across two text entries.
				if (!space)
					elements.add(new TextWord(data, i, 1));
				else if (elements.isEmpty() || elements.get(elements.size() - 1) != TextElement.SPACE)
					elements.add(TextElement.SPACE);
			}
			else if (wordStart < 0)
				wordStart = i;
		}
		// Closes a word still open at the end of the slice; without this the last word of each
		// text entry would be lost.
		if (wordStart >= 0)
			elements.add(new TextWord(data, wordStart, end - wordStart));
	}

	/** The cursor of paragraph index of model. */
	public static PageOffset create(TextModel model, int index)
	{
		Key key = new Key(model, index);
		synchronized (cache)
		{
			PageOffset p = cache.get(key);
			if (p == null)
			{
				p = new PageOffset(model, index);
				cache.put(key, p);
			}
			return p;
		}
	}

	/** Same as create. */
	public static PageOffset paragraphAt(TextModel model, int index)
	{
		return create(model, index);
	}

	static void clearCache()
	{
		synchronized (cache)
		{
			cache.clear();
		}
	}

	public int getIndex()
	{
		return index;
	}

	public int getElementCount()
	{
		return elements.size();
	}

	public TextElement getElement(int i)
	{
		return elements.get(i);
	}

	public boolean isLast()
	{
		return index + 1 >= model.getParagraphCount();
	}

	/** Same as isLast. */
	public boolean isEnd()
	{
		return isLast();
	}

	public boolean isEndOfSection()
	{
		return kind == TextKind.END_OF_SECTION;
	}

	/** True for the first paragraph and for a paragraph that follows an end of section. */
	public boolean isSectionStart()
	{
		return index == 0 || model.getParagraph(index - 1).getKind() == TextKind.END_OF_SECTION;
	}

	/** The next paragraph's cursor, or null after the last. */
	public PageOffset next()
	{
		return isLast() ? null : create(model, index + 1);
	}

	private static final class Key
	{
		final TextModel model;
		final int index;

		Key(TextModel model, int index)
		{
			this.model = model;
			this.index = index;
		}

		@Override
		public boolean equals(Object o)
		{
			// Equality and hashCode both rest on the model's identity, which keeps them consistent
			// with each other.
			return o instanceof Key && ((Key) o).model == model && ((Key) o).index == index;
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode(model) * 31 + index;
		}
	}
}
