/*
 * Builds and answers queries on the book's line index, where a page number is a line's position
 * counted across all chapters in order. load reuses a stored index file when one exists; otherwise
 * it makes one CachePage per positioned top-level table-of-contents entry, lays out the chapters
 * around the stored reading position under the write lock, and hands over to a PageCacheLoader
 * thread. The query methods hold the read lock while they translate between line numbers, content
 * positions and chapter keys.
 */
package tc.tangcha.library.android.view;

import android.graphics.Canvas;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.layout.ContentReset;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.model.book.BookSegment;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.ReaderView;

public final class PagerManager {
	
	/**
	 * Set true by load only when a fresh layout starts, and false on each of its early returns.
	 */
	public static volatile boolean loading = false;

	private static PagerManager instance;
	public static PagerManager getInstance() {
		if (instance == null) {
			instance = new PagerManager();
		}
		return instance;
	}
	
    final PagerCache cache;             			// line positions, loaded from a file or laid out
    private Thread loaderThread;
    /**
     * load writes cache under the write lock; the query methods read it under the read lock.
     */
    final ReentrantReadWriteLock lock;
    
    public PagerManager() {
    	loaderThread = null;
    	lock = new ReentrantReadWriteLock();
    	cache = new PagerCache();
    }

    /**
     * Appends to chapter firstPage the start of each line laid out from start, stopping once a
     * line ends in paragraph limit or later, or at the end of the book's last paragraph; a null
     * limit runs to the end of the book.
     */
    private void fillPages(LineStepper bookLayout, int firstPage, PageOffset start, Integer limit) {
        LayoutState lineIterator = new LayoutState();
        lineIterator.setStart(start);

        // move to the start of the first line
        lineIterator.startLine.moveTo(0, 0);
        PagePosition startLinePos = new PagePosition(lineIterator.startLine.getParagraphIndex(),
        		lineIterator.startLine.getElementIndex(), lineIterator.startLine.getCharIndex());

        // A chapter starting at or past its limit gets no lines.
        if(limit != null && startLinePos.getParagraphIndex() >= limit) {
            return;
        }

        do {
        	// store the line
            cache.updatePage(firstPage, startLinePos);

            // lay out the next line
            bookLayout.layoutLine(lineIterator, lineIterator.startLine, lineIterator.endLine);
            startLinePos = new PagePosition(lineIterator.endLine.getParagraphIndex(),
            		lineIterator.endLine.getElementIndex(), lineIterator.endLine.getCharIndex());
            
            // shift to the next line
            lineIterator.startLine.setCursor(lineIterator.endLine);
        } while((limit == null || lineIterator.endLine.getParagraphIndex() < limit)
        		&& (!lineIterator.endLine.getParagraph().isLast() || !lineIterator.endLine.isEndOfParagraph()));
    }
    
    /**
     * Chapters that are empty, or whose range from getCurrentEnd up to getLastLine excludes
     * position, add their line counts; the found chapter is then scanned for the line whose start
     * is at or before position and whose next start is after it. Example: chapters of 10 and 8
     * lines, with position on the third line of the second, give 10 + 2 = 12.
     */
    public int findPageIndex(ContentItem position) {
		lock.readLock().lock();
		int index;
		if (cache.pages != null && cache.pages.size() != 0) {
			CachePage pageFound = null;
			int i = 0;
			int linesBefore = 0;
			// find the chapter containing the position, counting the lines before it
			while (i < cache.pages.size()) {
				CachePage page = (CachePage) cache.pages.get(i);
				if (page.getLineCount() == 0) {
					i++;
					continue;
				}
				if (position.compareTo(page.getCurrentEnd()) < 0
						|| page.getLastLine() != null && position.compareTo(page.getLastLine()) >= 0) {
					linesBefore += page.getLineCount();
					i++;
					continue;
				}
				pageFound = page;
				break;
			}
			if (pageFound == null) {
				index = -1;
			} else {
				// find the line within the chapter
				int line = 0;
				while (true) {
					// No line bracketed the position, so the chapter's first line is used.
					if (line > pageFound.getLineCount() - 1) {
						line = 0;
						break;
					}
					ContentItem lineStart = pageFound.getLine(line);
					ContentItem lineEnd;
					if (line == pageFound.getLineCount() - 1) {
						lineEnd = pageFound.getLastLine();
					} else {
						lineEnd = pageFound.getLine(line + 1);
					}
					if (position.compareTo(lineStart) >= 0 && (lineEnd == null || position.compareTo(lineEnd) < 0)) {
						break;
					}
					line++;
				}
				index = linesBefore + line;
			}
		} else {
			index = -1;
		}
		lock.readLock().unlock();
        return index >= 0 ? index : 0;
    }

	public ContentItem getPositionAt(int pageIndex) {
    	lock.readLock().lock();

    	ContentItem position;
    	if(pageIndex < 0 || pageIndex >= cache.getPageCount()) {
    		position = null;
    	} else {
    		CachePage pageFound = null;
    		int linesBefore = 0;
    		for (int i = 0; i < cache.pages.size(); i++) {
    			CachePage page = (CachePage) cache.pages.get(i);
    			if (page != null) {
    				if (pageIndex < page.getLineCount() + linesBefore) {
    					pageFound = page;
    					break;
    				}
    				linesBefore += page.getLineCount();
    			}
    		}
			position = pageFound == null ? null : pageFound.getLine(pageIndex - linesBefore);
    	}
    	
    	lock.readLock().unlock();
		return position;
	}

    public void load(String hash) {
    	ReaderView readerView = (ReaderView) AppHolder.instance;
    	
    	if (readerView == null)
    		return;
    	
    	ContentItem currentPosition = readerView.currentBook.book.getStoredPosition();
    	
    	ContentReset.reset();
    	PageCache.getInstance().clear();
        // An earlier loader is interrupted and given up to 3 seconds to stop before the cache is
        // cleared under it.
        if(loaderThread != null) {
            loaderThread.interrupt();
			try {
				loaderThread.join(3000);
			} catch (InterruptedException e) {
				// go on even if the previous loader has not finished
			}
        }

    	// clear the cache
		lock.writeLock().lock();
		cache.clear();
        
		// try to load the cached version
		if(cache.load(hash)) {
			loading = false;
			lock.writeLock().unlock();
			return;
		} else {
			// set the loading flag
			loading = true;
		}

        // clear the cache
        cache.clear();
		
        int startPageIndex = -1, endPageIndex = -1;
        
        BookDataColors bookLayout = new BookDataColors(readerView);
        bookLayout.setContent(readerView.currentBook.textCache);
        bookLayout.setRenderer(new CanvasRenderer(new Canvas(), ((BookPageProvider) readerView.pageText).getPageSize().getWidth(),
        	((BookPageProvider) readerView.pageText).getPageSize().getHeight()));

        // An empty text or a missing table of contents leaves the cache empty, so getPageCount
        // reports 1 and findPageIndex 0.
        if (bookLayout.getTextSource() == null || bookLayout.getTextSource().getParagraphCount() == 0) {
        	loading = false;
        	lock.writeLock().unlock();
        	return;
        }
        
        BookSegment chapterList = readerView.currentBook.tocRoot;
        
        if (chapterList == null) {
        	loading = false;
        	lock.writeLock().unlock();
        	return;
        }
       
        long startTime = System.currentTimeMillis();
        
        // create toc pages
        CachePage lastPage = null;
        int index = 0;
        // Segments without a position are skipped and take no key, so keys stay consecutive; each
        // new chapter starts at its paragraph offset, clamped to 0, and becomes the previous
        // chapter's end.
        for (BookSegment segment : (Iterable<BookSegment>) chapterList.getChildren()) {
        	if (segment.getPosition() != null) {
        		int position = Math.max(0, segment.getPosition().offset);
        		PagePosition start = new PagePosition(position, 0, 0);
        		if (lastPage != null) {
        			lastPage.setEnd(start);
        		}
        		lastPage = new CachePage(index, start);
              	cache.pages.put(lastPage.getIndex(), lastPage);
              	cache.cachedCount = -1;
              	index++;
        	}
        }

        // search for current cache position
		startPageIndex = Math.max(0, findPageAt(currentPosition) - 2);
		endPageIndex = Math.min(startPageIndex + 4, cache.pages.size() - 1);
		
		// The write lock, taken before the cache was cleared, covers the whole first pass, so
		// readers never see the map while it changes or a chapter half filled.
		
		// fill in visible pages
		for (int i = startPageIndex; i <= endPageIndex; i++) {
			PagePosition startPos, endPos;
			startPos = ((CachePage) cache.pages.get(i)).getEndPoint();
			if (i == cache.pages.size() - 1) {
				endPos = null;
			} else {
				endPos = ((CachePage) cache.pages.get(i + 1)).getEndPoint();
			}
			// The limit is the next chapter's start paragraph, minus one when an end-of-section
			// paragraph (where a page ends) comes before it; the last chapter runs to the end of the book.
			fillPages(bookLayout, i, PageOffset.create(bookLayout.getTextSource(), startPos.getParagraphIndex()), 
					endPos == null ? null : (Integer) (endPos.getParagraphIndex() - (PageOffset.create(bookLayout.getTextSource(), endPos.getParagraphIndex()).isSectionStart() ? 1 : 0)));
		}
		
		lock.writeLock().unlock();
		
		// Started only after the write lock is released, so queries can read the laid-out window
		// while the loader runs.
		this.loaderThread = new PageCacheLoader(this, startPageIndex, endPageIndex, bookLayout, readerView, startTime);
		loaderThread.start();
    }

	/**
	 * Never below 1, so an empty index still counts as one page.
	 */
	public int getPageCount() {
		lock.readLock().lock();
		int pageCount = cache.getPageCount() == 0 ? 1 : cache.getPageCount();
		lock.readLock().unlock();
		return pageCount;
	}

	/**
	 * The start of the chapter that holds page pageIndex, or null.
	 */
	public ContentItem findChapter(int pageIndex) {
		// An out-of-range page gives a null position, findPageAt turns that into -1, and no
		// chapter has key -1, so the result is null.
		return getPageLocation(findPageAt(getPositionAt(pageIndex)));
	}

	public ContentItem getPageLocation(int pageIndex) {
		lock.readLock().lock();
		
		CachePage page = (CachePage) cache.pages.get(pageIndex);
		ContentItem result = page != null ? page.getEndPoint() : null;
		lock.readLock().unlock();
		return result;
	}

	/**
	 * Returns the key of the first chapter whose range from getCurrentEnd, inclusive, to
	 * getLastLine, exclusive, holds position, with a null getLastLine leaving the range
	 * open-ended; -1 when position is null or no chapter matches.
	 */
	public int findPageAt(ContentItem position) {
		int index = -1;
		
		if (position == null) {
			return index;
		}
		
		lock.readLock().lock();
		
		for (int i = 0; i < cache.pages.size(); ++i) {
			CachePage page = (CachePage) cache.pages.get(i);
			if (page.getCurrentEnd() != null && page.getCurrentEnd().compareTo(position) <= 0) {
				if ((page.getLastLine() == null || page.getLastLine().compareTo(position) > 0)) {
					index = page.getIndex();
					break;
				}
			}
		}
		
		lock.readLock().unlock();
		
		return index;
	}
    
}
