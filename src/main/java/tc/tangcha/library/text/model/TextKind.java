/*
 * Byte constants shared by the writer and the reader. Control kinds and paragraph kinds are
 * separate sets, so REGULAR and TEXT_PARAGRAPH both being 0 does not clash.
 */
package tc.tangcha.library.text.model;

/**
 * The control kinds that the XHTML parser writes and the page layout reads.
 */
public final class TextKind
{
	/** The base style every paragraph starts with. */
	public static final byte REGULAR = 0;
	public static final byte BOLD = 1;
	public static final byte ITALIC = 2;
	public static final byte UNDERLINE = 3;
	public static final byte STRIKE = 4;
	public static final byte SUB = 6;
	public static final byte SUP = 7;
	public static final byte SMALL = 8;
	/** Centred lines. */
	public static final byte CENTER = 9;
	/** Wraps an image that stands in a paragraph of its own. */
	public static final byte IMAGE = 10;
	/** Hyperlink kinds; the link types they give are in BookTextHandler. */
	public static final byte INTERNAL_LINK = 15;
	public static final byte NOTE_LINK = 16;
	public static final byte URL_LINK = 37;
	public static final byte LABEL_LINK = 48;
	/** Headings h1 to h6 are H1 to H1 + 5. */
	public static final byte H1 = 21;

	/** Paragraph kinds. */
	public static final byte TEXT_PARAGRAPH = 0;
	/**
	 * Compared with a paragraph's getKind, as PageOffset does, never with a control kind.
	 */
	public static final byte END_OF_SECTION = 5;

	private TextKind()
	{
	}
}
