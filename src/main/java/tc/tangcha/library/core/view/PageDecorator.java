/*
 * A callback that paints a page's extras for a given page index with the page's painter.
 */
package tc.tangcha.library.core.view;

import tc.tangcha.library.core.paint.TextPainter;

/**
 * Paints what a page shows besides its text, such as the header, after the text is drawn.
 */
public interface PageDecorator
{
	void draw(TextPainter painter, int pageIndex);
}
