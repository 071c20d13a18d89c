/*
 * Reports a range of a model to a subclass through four callbacks, reading each paragraph's
 * elements from the shared PageOffset cache. Words go to onTextRun and the SPACE instance goes to
 * onSpace. Other elements with text go to onTextElement, and elements with null text are skipped.
 */
package tc.tangcha.library.text.model;

import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.TextWord;

/**
 * Walks the elements of a model between two positions and reports words, spaces, elements that
 * stand for text, and paragraph ends.
 */
public abstract class TextVisitor
{
	protected final TextModel model;

	protected TextVisitor(TextModel model)
	{
		this.model = model;
	}

	protected abstract void onParagraphEnd();

	protected abstract void onSpace();

	protected abstract void onTextElement(TextElement element);

	protected abstract void onTextRun(TextRun run);

	/** Same as traverse. */
	public final void setRange(ContentItem from, ContentItem to)
	{
		traverse(from, to);
	}

	/**
	 * Visits from the element at from to the element at to, both included. Every paragraph that
	 * the walk leaves, except an end-of-section paragraph, reports its end.
	 */
	public final void traverse(ContentItem from, ContentItem to)
	{
		if (model == null || from == null || to == null)
			return;
		// Both ends are clamped: paragraphs to the model and elements to each paragraph. Example:
		// from (2,3) to (4,1) visits paragraph 2 from element 3, all of paragraph 3, then
		// paragraph 4 up to element 1, and reports paragraph ends after 2 and 3.
		int last = Math.min(to.getParagraphIndex(), model.getParagraphCount() - 1);
		for (int p = Math.max(0, from.getParagraphIndex()); p <= last; p++)
		{
			PageOffset paragraph = PageOffset.create(model, p);
			int start = p == from.getParagraphIndex() ? from.getElementIndex() : 0;
			int end = p == to.getParagraphIndex() ? Math.min(to.getElementIndex(), paragraph.getElementCount() - 1)
					: paragraph.getElementCount() - 1;
			for (int i = Math.max(0, start); i <= end; i++)
			{
				tc.tangcha.library.text.layout.TextElement e = paragraph.getElement(i);
				if (e instanceof TextWord)
					onTextRun((TextWord) e);
				else if (e == tc.tangcha.library.text.layout.TextElement.SPACE)
					onSpace();
				else if (e.text != null)
					onTextElement(e);
			}
			if (p < last && !paragraph.isEndOfSection())
				onParagraphEnd();
		}
	}
}
