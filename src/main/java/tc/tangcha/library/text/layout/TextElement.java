/*
 * Layout-side base element. SPACE is one shared instance with null text, so code finds spaces by
 * identity (==).
 */
package tc.tangcha.library.text.layout;

/**
 * One element of a laid-out paragraph: a word, a space, a control or an image.
 */
public class TextElement extends tc.tangcha.library.text.model.TextElement
{
	/** The gap between two words. */
	public static final TextElement SPACE = new TextElement(null);

	protected TextElement(String text)
	{
		super(text);
	}
}
