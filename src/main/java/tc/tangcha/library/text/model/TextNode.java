/*
 * Append-only builder of a model: createParagraph must come before any add call, since each add
 * writes into the last paragraph.
 */
package tc.tangcha.library.text.model;

/**
 * Write side of a text model, driven by BookTextHandler: each call appends to the last
 * paragraph.
 */
public interface TextNode extends TextModel
{
	void createParagraph(byte kind);

	void addText(char[] chars, int length);

	void addControl(byte kind, boolean start);

	void addLabelControl(byte kind, byte linkType, String label);

	void addElement(String imageId, short vOffset, boolean isCover);
}
