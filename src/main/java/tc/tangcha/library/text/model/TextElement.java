/*
 * Base of every element, carrying the optional text a visitor reports; the text is fixed at
 * construction.
 */
package tc.tangcha.library.text.model;

/**
 * An element of a text, as a text visitor sees it: non-word elements may stand for some text.
 */
public class TextElement
{
	/** The text the element stands for when text is copied, or null. */
	public final String text;

	protected TextElement(String text)
	{
		this.text = text;
	}
}
