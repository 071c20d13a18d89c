/*
 * An immutable marker in a paragraph; LineStepper's Style reads kind and on when the line builder
 * meets it.
 */
package tc.tangcha.library.text.layout;

/**
 * Switches a style kind on or off for the elements that follow.
 */
public final class ControlElement extends TextElement
{
	public final byte kind;
	public final boolean on;

	public ControlElement(byte kind, boolean on)
	{
		super(null);
		this.kind = kind;
		this.on = on;
	}
}
