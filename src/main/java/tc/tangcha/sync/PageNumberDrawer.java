/*
 * Drawn for BookPageProvider, which creates it lazily in getPageDecorator; margins, font, colour
 * and footer height come from the provider's ReaderView, and the title from getChapterTitle with
 * the current position included.
 */
package tc.tangcha.sync;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.core.view.PageDecorator;
import tc.tangcha.library.core.paint.TextPainter;

/**
 * Draws the 1-based page number right-aligned and the chapter title left-aligned, both in the
 * band of headerHeight at the foot of the page, below the text.
 */
final class PageNumberDrawer implements PageDecorator {
	final BookPageProvider pageProvider;
	PageNumberDrawer(BookPageProvider pageProvider)
	{
		this.pageProvider = pageProvider;
	}

	@Override
	public final synchronized void draw(TextPainter painter, int pageIndex) {
		BookPageProvider pageSource = pageProvider;
		ReaderView view = pageSource.reader;
		if (view == null || view.currentBook == null)
			return;
		Color2 color = view.getStyles().shadowColor;
		int left = pageSource.getLeftMargin();
		int right = painter.getWidth() - pageSource.getRightMargin();
		// The text baseline sits at the middle of the footer band: a 800 px page with a 54 px band
		// gives 773.
		int y = painter.getHeight() - view.headerHeight / 2;

		painter.setFont(view.fontName, view.fontSize, false, false, false, false);
		// The font is set first, but nothing is drawn while pagination is loading.
		if(PagerManager.loading)
			return;
		String name;
		name = Integer.toString(1 + pageIndex);
		int length = painter.getStringWidth(name);
		painter.setTextColor(color);
		painter.drawString(right - length, y, name);
		name = pageSource.getChapterTitle(pageIndex, true);
		if (name != null) {
			// Titles longer than 15 characters are cut to 15 plus "...", so a 20-character title
			// shows as 18 characters.
			if (name.length() > 15) {
				name = name.substring(0, 15) + "...";
			}
			painter.setTextColor(color);
			painter.drawString(left, y, name);
		}
	}
}
