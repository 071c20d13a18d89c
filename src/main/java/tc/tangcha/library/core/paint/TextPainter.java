/*
 * Abstract drawing surface for one page. Subclasses supply fonts, colours, measuring and drawing;
 * this class adds String forms of the char-array methods, other names that forward to them, and
 * derived metrics. The CJK width is cached per font size, so it is measured again only when the
 * size changes.
 */
package tc.tangcha.library.core.paint;

import tc.tangcha.library.android.bitmap.BitmapLoader;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;
import tc.tangcha.library.core.style.Color2;

/**
 * Measures and paints text, images and fills on one page-sized surface.
 */
public abstract class TextPainter
{
	/**
	 * The one character measured to give the CJK width.
	 */
	private static final char[] CJK_SAMPLE = { '\u4e2d' };
	/**
	 * -1 means not measured yet; cjkFontSize is the size the cached width belongs to.
	 */
	private int cjkWidth = -1;
	private int cjkFontSize = -1;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void setFont(String family, int size, boolean bold, boolean italic, boolean underline, boolean strike);

	public abstract void setTextColor(Color2 color);

	/** opacity is the alpha of the fill, 0 to 255. */
	public abstract void setFillColor(Color2 color, int opacity);

	/** Same as setFillColor. */
	public final void setColor(Color2 color, int opacity)
	{
		setFillColor(color, opacity);
	}

	public abstract int getCharWidth(char[] chars);

	public abstract int getStringWidth(char[] chars, int offset, int length);

	public final int getStringWidth(String text)
	{
		// text must not be null; it is copied to a char array and measured in full.
		return getStringWidth(text.toCharArray(), 0, text.length());
	}

	/** Same as getStringWidth(String). */
	public final int measureText(String text)
	{
		return getStringWidth(text);
	}

	protected abstract int getDescent();

	protected abstract int getSpaceWidth();

	protected abstract int getFontSize();

	/** The descent of the current font, for the layout. */
	public final int descent()
	{
		return getDescent();
	}

	/** The width of a space in the current font, for the layout. */
	public final int spaceWidth()
	{
		return getSpaceWidth();
	}

	/** The height of one line of the current font: its size plus its descent. */
	public int getStringHeight()
	{
		// With size 20 and descent 5, a line is 25 pixels high.
		return getFontSize() + getDescent();
	}

	/** The width of one CJK character in the current font, measured once per font size. */
	public int getCjkWidth()
	{
		int size = getFontSize();
		// Measures on first use or after the size changed: at size 20 the width is measured once,
		// and a later call at size 24 measures again and caches that width.
		if (cjkWidth < 0 || cjkFontSize != size)
		{
			cjkFontSize = size;
			cjkWidth = getCharWidth(CJK_SAMPLE);
		}
		return cjkWidth;
	}

	public abstract ImageSize getImageSize(BitmapLoader image, ImageSize max, ImageScale scale);

	public abstract void drawBackground();

	/** Draws the footnote sign centred in width, with its bottom at y. */
	public abstract void drawFootnoteSign(int x, int y, int width);

	public abstract void fillRectangle(int x0, int y0, int x1, int y1);

	/** Same as fillRectangle. */
	public final void fillRect(int x0, int y0, int x1, int y1)
	{
		fillRectangle(x0, y0, x1, y1);
	}

	/** Spreads the text of the sub-model modelId over width, centred on x, at half size. */
	public abstract void drawLabel(int x, int y, int width, String modelId);

	/** Draws the image with its bottom-left corner at x, y. */
	public abstract void drawImage(int x, int y, BitmapLoader image, ImageSize max, ImageScale scale);

	/** Draws chars with the baseline at y. */
	public abstract void drawString(int x, int y, char[] chars, int offset, int length);

	public final void drawString(int x, int y, String text)
	{
		// Draws the whole string, from offset 0 for its full length.
		drawString(x, y, text.toCharArray(), 0, text.length());
	}

	/** Same as drawString(int, int, String). */
	public final void drawText(int x, int y, String text)
	{
		drawString(x, y, text);
	}
}
