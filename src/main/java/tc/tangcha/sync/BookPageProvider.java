/*
 * Supplies the book-specific side of the LineStepper page layout for one ReaderView: margins, text
 * and highlight colours, chapter titles for the footer, and touch handling. Touch handlers receive
 * x, y and a page index, look up that page's LayoutState in PageCache, and then move selection
 * handles through SelectionHandles, drive the bookmark pull-down, follow a hyperlink, seek audio
 * or run a tap-zone action, repainting the overlay after most changes. Bookmark drag state is kept
 * in static ReaderState fields shared by these handlers, and BookmarkAnimator steps are posted on
 * this object's Handler. The table of contents is read lazily and dropped when a new model is set.
 */
package tc.tangcha.sync;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import tc.tangcha.library.android.view.PageCache;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.android.view.SelectionHandles;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.core.view.PageDecorator;
import tc.tangcha.library.core.view.PointInt;
import tc.tangcha.library.text.layout.CharBound;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.EmbeddedRangePoint;
import tc.tangcha.library.text.layout.FixedPosition;
import tc.tangcha.library.text.layout.HandleSide;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.library.text.layout.ObjectRangePoint;
import tc.tangcha.library.text.layout.RangePoint;
import tc.tangcha.library.text.layout.TextChunk;
import tc.tangcha.library.text.layout.TextHyperlink;
import tc.tangcha.library.text.layout.WordRangePoint;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioEntry;
import tc.tangcha.model.book.AudioIndex;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.book.BookSegment;
import tc.tangcha.model.store.Note;
import tc.tangcha.model.store.ReaderState;
import tc.tangcha.sync.callbacks.Theme;
import tc.tangcha.text.render.GridCell;
import tc.tangcha.text.render.TextBuilder;
import tc.tangcha.text.render.TextLengthCounter;
import tc.tangcha.text.render.TouchZoneMap;

public final class BookPageProvider extends LineStepper {
	/**
	 * The same object given to the superclass, kept with its concrete type for margins, styles,
	 * actions and the overlay.
	 */
	public ReaderView reader;
	public BookPageProvider(ReaderView owner)
	{
		super(owner);
		reader = owner;
		selectionHelper = new SelectionHandles(this);
	}
	/**
	 * At most one animation is tracked: each animateBookmarkTo replaces it, and finishBookmarkDrag
	 * stops and forgets it when a release arrives with no drag in progress.
	 */
	private BookmarkAnimator bookmarkAnimator;
	/**
	 * Any running animation is stopped first, even when the pull already equals finalAmount, in
	 * which case nothing new is posted; otherwise the animation runs from the current pullDistance
	 * to finalAmount in steps posted to handler.
	 */
	private synchronized void animateBookmarkTo(int finalAmount) {
		if (bookmarkAnimator != null)
			bookmarkAnimator.stop();
		if (ReaderState.pullDistance != finalAmount) {
			bookmarkAnimator = new BookmarkAnimator(this, handler, ReaderState.pullDistance, finalAmount);
			handler.post(bookmarkAnimator);
		}
	}
	/**
	 * Raw list of BookSegment; null means not loaded yet, which getChapterTitle checks before
	 * reading it.
	 */
	private ArrayList tocEntries;
	/**
	 * Keeps only the direct children of the TOC root that carry a position, in their order; with
	 * no root the list stays empty and getChapterTitle returns null.
	 */
	private synchronized void loadTocEntries(BookReader book) {
		tocEntries = new ArrayList();
		BookSegment seg = book.tocRoot;
		if (seg != null) {
			for (BookSegment e: seg.getChildren()) {
				if (e.getPosition() != null) {
					tocEntries.add(e);
				}
			}
		}
	}
	@Override
	public final String getChapterTitle(int pageIndex, boolean includeCurrentPosition) {
		ReaderView view = reader;
		if (view == null)
			return null;
		BookReader book = view.currentBook;
		if (book == null)
			return null;
		if (tocEntries == null)
			loadTocEntries(book);
		if (tocEntries.size() == 0)
			return null;
		// The page index is turned into the page's first content item, and findPageAt maps that
		// item back to an index, which is then compared with the TOC size.
		ContentItem first = PagerManager.getInstance().getPositionAt(pageIndex);
		if (first == null)
			return null;
		pageIndex = PagerManager.getInstance().findPageAt(first);
		BookSegment lastEntry;
		// An in-range index picks the TOC entry directly; otherwise consecutive pairs are scanned.
		// With entries at paragraphs 10 and 20 and a page starting at paragraph 15, 10 <= 15 and
		// 19 > 15 pick the entry at 10; without includeCurrentPosition the first test becomes 9 <=
		// 15.
		if (pageIndex < 0 || pageIndex >= tocEntries.size()) {
			lastEntry = null;
			for (int i = 0; i < tocEntries.size() - 1; i++) {
				BookSegment current = (BookSegment)tocEntries.get(i);
				BookSegment next  =(BookSegment) tocEntries.get(i + 1);
				if (current.getPosition().paragraphIndex - (includeCurrentPosition ? 0 : 1) <= first.getParagraphIndex() && 
						next.getPosition().paragraphIndex - 1 > first.getParagraphIndex()) {
					lastEntry = current;
					break;
				}
			}
		} else {
			lastEntry = (BookSegment)tocEntries.get(pageIndex);
		}
		// When no pair matched, the last entry applies only if the page starts at or after its
		// paragraph.
		if (lastEntry == null) {
			lastEntry = (BookSegment)tocEntries.get(tocEntries.size() - 1);
			if (first.getParagraphIndex() < lastEntry.getPosition().paragraphIndex) {
				lastEntry = null;
			}
		}
		if (lastEntry == null) {
			return null;
		}
		// Climbs to parent entries while the title is missing or "...", so an untitled entry shows
		// its nearest titled ancestor.
		for (; lastEntry != null && (lastEntry.getText() == null || lastEntry.getText()
				.equals("...")); lastEntry = lastEntry.parent) {}
		if (lastEntry == null) {
			return null;
		}
		if (lastEntry.getPosition() == null)
			return null;
		// For the footer, no title is shown on the page where the chapter begins (element 0 of the
		// entry's own paragraph) or on pages starting at paragraph 0 or 1.
		if (includeCurrentPosition) {
			if ((first.getElementIndex() == 0 && lastEntry.getPosition().paragraphIndex == first.getParagraphIndex()) ||
					first.getParagraphIndex() <= 1) {
				return null;
			}
		}
		return lastEntry.getText();
	}

	@Override
	public final Color2 getTextColor(ContentItem position, TextHyperlink hyperlink) {
		// Audio highlighting takes precedence over link colouring: while audio is playing, a word
		// from span.from inclusive to span.to exclusive is drawn in borderColor.
		if (position != null) {
			Audio audio = reader.currentBook.currentAudio;
			if (audio != null) {
				AudioSpan span = audio.getSpan();
				if (span != null) {
					// the word lies inside the audio span that is playing
					if (position.compareTo(span.from) >= 0 && position.compareTo(span.to) < 0) {
						return reader.getStyles().borderColor;
					}
				}
			}
		}
		Theme styles = reader.getStyles();
		Color2 color;
		// Link types 1 and 2 both use accentColor; any other type uses textColor.
		switch (hyperlink.type) {
			case 1:
				color = styles.accentColor;
				break;
			case 2:
				color = styles.accentColor;
				break;
			default:
				color = styles.textColor;
				break;
		}
		return color;
	}

	private synchronized void clearTocEntries() {
		tocEntries = null;
	}

	@Override
	public final int getTopMargin() {

		return reader.topMargin;
	}
	// wraps an x offset that runs past the page width onto the neighbouring pages
	private PagePosition toPagePosition(int x, int pageIndex) {
		int index = x;
		// With width 1000 and page 4, x = 2300 becomes 1300 on page 5 and then 300 on page 6, and
		// x = -200 becomes 800 on page 3. x equal to the width stays on the given page, as the
		// test is strictly greater.
		while (index > context.getWidth()) {
			index -= context.getWidth();
			pageIndex++;
		}
		while (index < 0) {
			index += context.getWidth();
			pageIndex--;
		}
		return new PagePosition(this, index, pageIndex);
	}
	/**
	 * Returns "nextPage" or "previousPage" when the active handle's edge reaches the page end or
	 * start, and null otherwise.
	 */
	public final String getSwipeDirection(int x, int pageIndex) {
		PagePosition p = toPagePosition(x, pageIndex);
		int page = ((Integer)p.second).intValue();
		LayoutState pageLayout = PageCache.getInstance().getPage(page);
		if (pageLayout == null)
			return null;
		if (selectionHelper.isInactive())
			return null;
		ContentItem selectionItem;
		// The handle being dragged decides: the right edge when the right handle is active, the
		// left edge otherwise.
		if (selectionHelper.getActiveHandle() == HandleSide.Right) {
			selectionItem = selectionHelper.getRightEdge();
		} else {
			selectionItem = selectionHelper.getLeftEdge();
		}
		CharBound startBound = pageLayout.bounds.getStart();
		// The end bound is checked before the start, so an edge meeting both turns forward.
		if (selectionItem.compareTo(pageLayout.bounds.getEnd()) >= 0)
			return "nextPage";
		if (selectionItem.compareTo(startBound) <= 0)
			return "previousPage";
		return null;
	}
	private SelectionHandles selectionHelper;

	/**
	 * The menu is shown only for a non-empty selection on a cached page; the overlay is always
	 * repainted.
	 */
	private void showSelectionMenu(int x, int pageIndex) {
		// Releases the active handle first; finishBookmarkDrag and confirmSelection call this only
		// while a handle is active.
		selectionHelper.releaseHandle();
		// Nothing is traversed for an inactive selection, and the menu position is taken from the
		// page that x wraps onto.
		TextLengthCounter counter = new TextLengthCounter(getModel());
		if (!selectionHelper.isInactive())
			counter.traverse(selectionHelper.getLeftEdge(),
					selectionHelper.getRightEdge());
		if (counter.getCount() > 0) {
			PagePosition p = toPagePosition(x, pageIndex);
			int page = ((Integer)p.second).intValue();
			LayoutState pageLayout = PageCache.getInstance().getPage(page);
			if (pageLayout != null) {
				PointInt point = selectionHelper.getMenuPoint(pageLayout);
				if (point != null)
					reader.runAction("showSelectionMenu",
							Integer.valueOf(point.x),
							Integer.valueOf(point.y));
			}
		}
		reader.overlay.repaint();
	}

	@Override
	public final void setModel(TextModel model) {
		// The cached TOC is dropped so the next title lookup rereads it from the new book, but
		// only once the page decorator has been created.
		super.setModel(model);
		if (pageNumberDrawer != null)
			clearTocEntries();
	}
	public final boolean beginSelection(int x, int y, int pageIndex){
		// Returns false when selection is disabled, the page is not in PageCache, or no region
		// lies under the touch.
		if (!AppEnvironment.instance.isSelectionEnabled())
			return false;

		LayoutState pageLayout = PageCache.getInstance().getPage(pageIndex);
		if (pageLayout == null)
			return false;
		TextChunk area = findRegion(pageLayout, x, y, TextChunk.ANY_FILTER);

		if (area != null) {
			RangePoint position = area.getRangePoint();
			// A word starts a text selection at the touch and, if the touch also lands on a
			// handle, starts moving that handle; objects and embedded items are instead selected
			// whole.
			if (position instanceof WordRangePoint)
			{
				reader.runAction("hideSelectionMenu");
				selectionHelper.initSelection(pageLayout, x, y);
				HandleSide handleType = selectionHelper.findHandle(pageLayout, x, y);
				if (handleType != HandleSide.None) {
					selectionHelper.moveHandle(pageLayout, handleType, x, y);
				}
				reader.overlay.repaint();
				return true;
			}else 
			if (position instanceof ObjectRangePoint || 
					position instanceof EmbeddedRangePoint) {
					selectionHelper.selectRegion(area);
					reader.overlay.repaint();
					return true;
			}
		}
		return false;
	}

	public final String getVisibleText() {
		TextBuilder text = new TextBuilder(getModel());
		if (!selectionHelper.isInactive()) {
			ContentItem left = selectionHelper.getLeftEdge();
			ContentItem right = selectionHelper.getRightEdge();
			// Widens the selection to whole paragraphs: left in paragraph 4 and right in paragraph
			// 7 of 100 traverses from (4,0,0) to (8,0,0); a right edge in paragraph 99 is clamped
			// to 99, ending at the start of the last paragraph.
			text.traverse(new FixedPosition(left.getParagraphIndex(), 0, 0), new FixedPosition(Math.min(getModel().getParagraphCount() - 1, right.getParagraphIndex() + 1), 0, 0));
		}
		return text.getText();
	}
	/**
	 * Always returns true. An undeleted note on the page starts the pull at 3/4 icon height, e.g.
	 * 30 px for a 40 px icon. Otherwise the drag starts from 0 with no note.
	 */
	public final boolean startBookmarkDrag(int downY, int pageIndex) {
		// A second down event during a drag keeps the pull state from the first.
		if (ReaderState.dragging)
			return true;
		Note bookmark = Note.findAt(pageIndex);
		if (bookmark != null && !bookmark.isDeleted()) {
			ReaderState.dragging = true;
			// The found note is remembered so finishBookmarkDrag can tell a pull over an existing
			// bookmark from a new one.
			ReaderState.bookmark = bookmark;
			reader.runAction("repaintBookmark");
			ReaderState.dragStart = downY;
			ReaderState.pullStart = Note.loadIcon().getHeight() * 3 / 4;
			ReaderState.pullDistance = Note.loadIcon().getHeight() * 3 / 4;
			reader.overlay.repaint();
			return true;
		}
		ReaderState.dragging = true;
		ReaderState.bookmark = null;
		ReaderState.dragStart = downY;
		ReaderState.pullStart = 0;
		ReaderState.pullDistance = 0;
		reader.overlay.repaint();
		return true;
	}

	public final boolean dragSelection(int x, int y, int pageIndex) {
		if (ReaderState.dragging)
		{
			int height = Note.loadIcon().getHeight();
			// Height 40, pullStart 30, dragStart 100 and y 120 give 50, clamped to 40.
			// Non-positive values leave the pull unchanged.
			int offset = y + ReaderState.pullStart - ReaderState.dragStart;
			if (offset > 0) {
				if (offset > height) {
					offset = height;
				}
				ReaderState.pullDistance = offset;
				reader.overlay.repaint();
			}
			return true;
		}
		// Without a bookmark drag, x is wrapped to a page and in-page offset before the active
		// handle moves; returns false when no handle is active or that page is not cached.
		HandleSide activeHandle = selectionHelper.getActiveHandle();
		PagePosition p = toPagePosition(x, pageIndex);
		int index = ((Integer)p.first).intValue();
		int page = ((Integer)p.second).intValue();
		LayoutState pageLayout = PageCache.getInstance().getPage(page);
		if (pageLayout != null && activeHandle != HandleSide.None) {
			selectionHelper.moveHandle(pageLayout, activeHandle, index, y);
			reader.overlay.repaint();
			return true;
		}
		return false;
	}

	@Override
	public final Color2 getHighlightingColor() {
		return reader.getStyles().borderColor;
	}

	public final boolean finishBookmarkDrag(int x, int pageIndex) {
		// A release while a handle is being dragged shows the selection menu and leaves the
		// bookmark alone.
		if (selectionHelper.getActiveHandle() != HandleSide.None) {
			showSelectionMenu(x, pageIndex);
			reader.overlay.repaint();
			return true;
		}
		if (ReaderState.dragging)
		{
			// With a 40 px icon, amount is 30 and the threshold 30 + 10 = 40: with no note found
			// at drag start, a pull of 40 or more animates to 30 and a smaller pull to 0; a pull
			// over an existing note always animates to 0.
			int pull = ReaderState.pullDistance;
			int amount = Note.loadIcon().getHeight() * 3 / 4;
			if (pull >= amount) {
				if (pull >= amount + amount / 3 && ReaderState.bookmark == null) {
					animateBookmarkTo(amount);
				} else if (pull >= amount + amount / 2 && ReaderState.bookmark == null) {
					animateBookmarkTo(amount);
				} else
				{
					animateBookmarkTo(0);
				}

			} else
			{
				animateBookmarkTo(0);
			}
			return false;
		} else if (bookmarkAnimator != null) {
			ReaderState.dragging = false;
			reader.runAction("repaintBookmark");
			reader.overlay.repaint();
			bookmarkAnimator.stop();
			bookmarkAnimator = null;
			return true;
		}
		return false;
	}

	/**
	 * Returns false in every case, even after moving the active handle.
	 */
	public final boolean updateSelectionHandle(int x, int y, int pageIndex) {
		LayoutState pageLayout = PageCache.getInstance().getPage(pageIndex);
		if (pageLayout == null)
			return false;
		HandleSide activeHandle = selectionHelper.getActiveHandle();
		if (activeHandle != HandleSide.None) {
			selectionHelper.moveHandle(pageLayout, activeHandle, x, y);
			reader.overlay.repaint();
		}
		return false;
	}

	@Override
	public final int getLeftMargin() {
		return reader.leftMargin;
	}

	public final boolean confirmSelection(int x, int pageIndex) {
		// Same handle check as the first branch of finishBookmarkDrag, without any bookmark
		// handling.
		if (selectionHelper.getActiveHandle() != HandleSide.None) {
			showSelectionMenu(x, pageIndex);
			reader.overlay.repaint();
			return true;
		}
		return false;
	}

	public final boolean handleSelectionTap(int x, int y, int pageIndex) {
		LayoutState pageLayout = PageCache.getInstance().getPage(pageIndex);
		if (pageLayout == null)
			return false;
		// The menu is hidden before the selection is checked; returns true whenever a selection
		// existed, whether a handle moved or the selection was cleared.
		reader.runAction("hideSelectionMenu");
		if (!selectionHelper.isInactive()) {
			HandleSide side = selectionHelper.findHandle(pageLayout, x, y, 900);
			if (side != HandleSide.None) {
				selectionHelper.moveHandle(pageLayout, side, x, y);
				reader.overlay.repaint();
			} else {
				selectionHelper.clear();
				reader.overlay.repaint();
			}
			return true;
		}
		return false;
	}

	@Override
	public final int getRightMargin() {
		return reader.rightMargin;
	}
	public final boolean handleTap(int x, int y, int pageIndex) {
		LayoutState pageLayout = PageCache.getInstance().getPage(pageIndex);
		// Taps are handled in this order: end a bookmark drag, clear a selection, follow a
		// hyperlink, seek audio at the tapped word, then run the tapped zone's action; the first
		// that applies returns.
		if (ReaderState.dragging)
		{
			ReaderState.dragging = false;
			reader.runAction("repaintBookmark");
			reader.overlay.repaint();
			return true;
		}
		if (!selectionHelper.isInactive()) {
			selectionHelper.clear();
			reader.overlay.repaint();
			return true;
		}
		TextChunk hyperlink = null;
		if (pageLayout != null)
			hyperlink = findRegion(pageLayout, x, y, TextChunk.HYPERLINK_FILTER);
		if (hyperlink != null) {
			reader.runAction("processHyperlink", hyperlink, Integer.valueOf(hyperlink
					.getLeft()), Integer.valueOf(hyperlink.getBottom()));
			return true;
		}
		TextChunk audio = null;
		if (pageLayout != null && reader.hasAudio())
			audio = findRegion(pageLayout, x, y, TextChunk.WORD_FILTER);
		if (audio != null) {
			RangePoint range = audio.getRangePoint();
			// The word's paragraph and element, at character 0, form the point compared with each
			// audio span.
			ContentItem point = new FixedPosition(
					range.paragraphIndex, range.elementIndex, 0);
			Audio target = null;
			AudioIndex audioIndex = reader.currentBook.audioIndex;
			// Looked up by paragraph index. The first audio whose span contains the word, from
			// included and to excluded (as getTextColor colours it), wins.
			TreeSet<AudioEntry> collection = (TreeSet<AudioEntry>)audioIndex.spansByPage.get(
					point.getParagraphIndex());
			if (collection != null) {
				for (Iterator<AudioEntry> it = collection.iterator(); it
						.hasNext();) {
					AudioEntry entry = it
							.next();
					Audio candidate = entry.second;
					AudioSpan span = candidate.getSpan();
					if (span == null)
						continue;
					if (span.from.compareTo(point) > 0 || span.to
							.compareTo(point) <= 0) {
						continue;
					}
					target = candidate;
					break;
				}
			}
			if (target != null) {
				reader
						.runAction("seekToPlayback", target);
				return true;
			}
		}
		String zoneAction;
		// The zone map is built on the first tap and reused afterwards, since the mode is then
		// "right_to_left".
		if(!"right_to_left".equals(pageTurnMode))
		{
			tapActionMap = new TouchZoneMap();
			pageTurnMode = "right_to_left";
		}
		TouchZoneMap zoneMap = tapActionMap;
		int viewWidth = context.getWidth();
		int viewHeight = context.getHeight();
		if (viewWidth == 0 || viewHeight == 0) {
			zoneAction = null;
		} else
		{
			// If the map had 3 columns and the view were 900 px wide, x = 450 would fall in column
			// 1; rows work the same with y and the height. A zero width or height gives no action.
			int zoneX = x * zoneMap.columns / viewWidth;
			int zoneY = y * zoneMap.rows / viewHeight;
			GridCell touchZone = new GridCell(zoneX, zoneY);
			zoneAction = (String)zoneMap.zoneActions.get(touchZone);
		}
		// The toggleFullScreen zone is ignored while audio is loaded; other zone actions go to
		// runAction with the tap point.
		if (!"toggleFullScreen".equals(zoneAction) ||
				!reader.hasAudio())
			reader
					.runAction(zoneAction, Integer.valueOf(x), Integer.valueOf(y));
		return true;
	}

	private TouchZoneMap tapActionMap;
	private String pageTurnMode;
	/**
	 * Created lazily by getPageDecorator; its existence also gates the TOC reset in setModel.
	 */
	private PageNumberDrawer pageNumberDrawer;

	public final Color2 getHighlightStyle() {
		return reader.getStyles().linkColor;
	}
	public final String getSelectionText() {
		TextBuilder text = new TextBuilder(getModel());
		if (!selectionHelper.isInactive())
			text.traverse(selectionHelper.getLeftEdge(),
					selectionHelper.getRightEdge());
		return text.getText();
	}
	public final SelectionHandles getSelectionHelper() {
		return selectionHelper;
	}
	public final Color2 getBookmarkStyle() {
		return reader.getStyles().textColor;
	}
	@Override
	public final int getBottomMargin() {
		// Leaves room for the headerHeight band where PageNumberDrawer draws, plus paddingSide;
		// with ReaderView's dp values that is 64 dp.
		return reader.paddingSide + reader.headerHeight;
	}
	/**
	 * Created with the object, so animator steps run on the Looper of the thread that built this
	 * provider.
	 */
	private final Handler handler = new Handler();
	@Override
	public final PageDecorator getPageDecorator() {
		if (pageNumberDrawer == null)
			pageNumberDrawer = new PageNumberDrawer(this);
		return pageNumberDrawer;
	}
}
