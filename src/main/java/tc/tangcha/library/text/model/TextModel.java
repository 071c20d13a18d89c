/*
 * Read-only access to paragraphs by index, from 0 to getParagraphCount() - 1; PageOffset builds
 * its cursors from it.
 */
package tc.tangcha.library.text.model;

/**
 * Read side of a book's text: numbered paragraphs, each a run of entries (text, controls,
 * hyperlinks and elements) in the order BookTextHandler wrote them.
 */
public interface TextModel
{
	/** Null for the main text; the note id or path for a sub-model. */
	String getId();

	int getParagraphCount();

	TextParagraph getParagraph(int index);
}
