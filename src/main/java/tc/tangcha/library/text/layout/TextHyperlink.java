/*
 * Holds a hyperlink's control kind, link type and target as one element. It passes null text to
 * its base, so TextVisitor never reports it as text.
 */
package tc.tangcha.library.text.layout;

/**
 * Starts a hyperlink: kind is the control kind, type the link type (1 internal, 2 URL, 3 note,
 * 4 label) and value the target. The link ends where a control of the same kind switches off.
 */
public final class TextHyperlink extends TextElement
{
	/** The state outside any hyperlink. */
	public static final TextHyperlink NONE = new TextHyperlink((byte) 0, (byte) 0, null);

	public final byte kind;
	public final byte type;
	public final String value;

	public TextHyperlink(byte kind, byte type, String value)
	{
		super(null);
		this.kind = kind;
		this.type = type;
		this.value = value;
	}
}
