/*
 * Base of paged text views: subclasses paint a page by index and supply the header decorator,
 * while paint always picks the page AppEnvironment reports as current.
 */
package tc.tangcha.library.core.page;

import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.paint.TextPainter;
import tc.tangcha.library.core.view.PageDecorator;
import tc.tangcha.library.text.layout.LayoutState;

/**
 * A view of a text as numbered pages.
 */
public abstract class PageText
{
	/**
	 * Paints page pageIndex and returns its layout, or null when the page is not known yet.
	 */
	public abstract LayoutState drawPage(TextPainter painter, int pageIndex);

	/** The painter of the page header, or null. */
	public abstract PageDecorator getPageDecorator();

	/** Paints the page the reader shows. */
	public final void paint(TextPainter painter)
	{
		// Needs AppEnvironment.instance; the returned layout is not used.
		drawPage(painter, AppEnvironment.instance.getCurrentPage());
	}

	/** The title of the chapter that holds page pageIndex, or null. */
	public String getChapterTitle(int pageIndex, boolean includeCurrentPosition)
	{
		// Subclasses that know chapters override this; by default no page has a title.
		return null;
	}

	/** Same as getChapterTitle. */
	public final String getTitle(int pageIndex, boolean includeCurrentPosition)
	{
		return getChapterTitle(pageIndex, includeCurrentPosition);
	}
}
