/*
 * Exposes a paragraph's kind and a forward-only cursor over its entries, which PageOffset reads
 * once to build its element list.
 */
package tc.tangcha.library.text.model;

/**
 * One paragraph of a text model. Its kind is 0 for text and 5 for the end-of-section paragraph
 * that closes a chapter.
 */
public interface TextParagraph
{
	/**
	 * Entry type codes as getType returns them; PageOffset's switch matches exactly these four and
	 * ignores any other value.
	 */
	byte TEXT = 1;
	byte CONTROL = 2;
	byte LABEL_CONTROL = 3;
	byte ELEMENT = 4;

	byte getKind();

	/** A new cursor over the entries, placed before the first one. */
	Entries entries();

	/** Cursor over a paragraph's entries; the getters read the entry that next() moved to. */
	interface Entries
	{
		boolean next();

		/** TEXT, CONTROL, LABEL_CONTROL or ELEMENT. */
		byte getType();

		char[] getTextData();

		int getTextOffset();

		int getTextLength();

		/** The control kind, for CONTROL and LABEL_CONTROL entries. */
		byte getControlKind();

		boolean isControlStart();

		byte getLinkType();

		String getLabel();

		String getElementId();
	}
}
