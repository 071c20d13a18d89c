/*
 * Background thread that rebuilds the line start positions of cached pages outside the range
 * skipStart to skipEnd. It first walks the text for every such page into a local SparseArray
 * without holding a lock. It then applies the results to the shared cache under the manager's
 * write lock, writes the pages to the cache file with Kryo, clears the loading flag and calls the
 * callback with notifyPagerChanged. An interruption during the walk ends the thread before any
 * cache update, file write or notification.
 */
package tc.tangcha.library.android.view;

import android.util.Log;
import android.util.SparseArray;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.LayoutState;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.sync.ReaderView;

final class PageCacheLoader extends Thread {
	final PagerManager view;
	final int skipStart;
	final int skipEnd;
	final BookDataColors layout;
	final ReaderView callback;
	final long startTime;

	PageCacheLoader(PagerManager view, int skipStart, int skipEnd,
			BookDataColors layout, ReaderView callback, long start) {
		this.view = view;
		this.skipStart = skipStart;
		this.skipEnd = skipEnd;
		this.layout = layout;
		this.callback = callback;
		this.startTime = start;
	}

	/**
	 * Appends the start of each line from startPos until the walk reaches paragraph lastPage, or
	 * the end of the final paragraph when lastPage is null. Returns false only if the thread is
	 * interrupted. If the start paragraph is already at or past lastPage, nothing is added and the
	 * result is true. The position after the last line is computed but not added.
	 */
	private boolean collectLines(LineStepper stepper,
			List<PagePosition> currentPage, PageOffset startPos,
			Integer lastPage) {
		LayoutState state = new LayoutState();
		state.reset(startPos);
		state.start.setOffset(0, 0);
		PagePosition startPoint = new PagePosition(state.start.getParagraphIndex(),
				state.start.getElementIndex(), state.start.getCharIndex());
		if (lastPage == null
				|| startPoint.getParagraphIndex() < lastPage.intValue()) {
			do {
				if (isInterrupted()) {
					return false;
				}
				currentPage.add(startPoint);
				// advance lays out one line from state.start and leaves its end in state.end.
				// Copying end into start makes the next pass begin where this line stopped.
				stepper.advance(state, state.start, state.end);
				startPoint = new PagePosition(state.end.getParagraphIndex(),
						state.end.getElementIndex(), state.end.getCharIndex());
				state.start.copyFrom(state.end);
			} while ((lastPage == null || state.end.getParagraphIndex() < lastPage.intValue())
					&& (!state.end.getParagraph().isEnd() || !state.end.isEndOfParagraph()));
			return true;
		}
		return true;
	}

	@Override
	public final void run() {
		SparseArray sparseArray = new SparseArray();
		// Only pages outside skipStart..skipEnd are walked; with skipStart 3 and skipEnd 5, pages
		// 0 to 2 and 6 onward are rebuilt. Each walk starts at the paragraph that holds the page's
		// own end point.
		for (int index = 0; index < this.view.cache.pages.size(); index++) {
			if (index < this.skipStart || index > this.skipEnd) {
				PageOffset startPos = PageOffset.create(this.layout.getSource(), ((CachePage) this.view.cache.pages
						.get(Integer.valueOf(index))).getEndPoint().getParagraphIndex());
				// A page's walk stops at the next entry's end point, or one page before it when that
				// follows an end of section. For example, a next end point on page 12 after an end
				// of section gives lastPage 11. The final entry gets null and runs to the book's end.
				Integer lastPage = index == this.view.cache.pages.size() - 1 ? null : Integer
						.valueOf(((CachePage) this.view.cache.pages
								.get(Integer.valueOf(index + 1))).getEndPoint().getParagraphIndex());
				if (lastPage != null && PageOffset.create(this.layout.getSource(), lastPage).isSectionStart())
					lastPage--;
				ArrayList arrayList = new ArrayList();
				// The list is stored before the walk, so the second loop finds a list for every
				// walked index.
				sparseArray.put(index, arrayList);
				if (!collectLines(this.layout, arrayList, startPos,
						lastPage)) {
					return;
				}
			}
		}
		// Positions are applied only after every page has been walked, so the write lock is held
		// only for the updates and the cache changes in one lock hold.
		this.view.lock.writeLock().lock();
		for (int index = 0; index < this.view.cache.pages.size(); index++) {
			if (index < this.skipStart || index > this.skipEnd) {
				for (PagePosition position : (ArrayList<PagePosition>) sparseArray.get(index)) {
					this.view.cache.updatePage(index, position);
				}
			}
		}
		this.view.lock.writeLock().unlock();
		PagerCache pagerCache = this.view.cache;
		// A null path or the path "dummy" skips persistence. Any other path is created if needed
		// and overwritten with the serialized pages. Errors are logged, and the thread still goes
		// on to notify.
		if (pagerCache.cachePath != null
				&& !"dummy".equals(pagerCache.cachePath)) {
			Kryo kryo = new Kryo();
			kryo.register(HashMap.class);
			kryo.register(CachePage.class);
			kryo.register(ArrayList.class);
			kryo.register(PagePosition.class);
			File file = new File(pagerCache.cachePath);
			Output output = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				output = new Output(new FileOutputStream(file));
				kryo.writeObject(output, pagerCache.pages);
				output.flush();
			} catch (FileNotFoundException e) {
				Log.e(pagerCache.tag,
						"Cannot open the cache file", e);
			} catch (IOException e) {
				Log.e(pagerCache.tag,
						"Error to read cache", e);
			} catch (KryoException e) {
				Log.e(pagerCache.tag,
						"Error to read cache", e);
			} finally {
				if (output != null) {
					output.close();
				}
			}
		}
		getClass().getSimpleName();
		String pageInfo = "Page: " + this.view.cache.getPageCount();
		getClass().getSimpleName();
		String timeInfo = "Time: " + ((System.currentTimeMillis() - this.startTime) / 1000L);
		getClass().getSimpleName();
		String memoryInfo = "Total Memory: " + Runtime.getRuntime().totalMemory()
				+ " Free Memory: " + Runtime.getRuntime().freeMemory();
		// Cleared before the callback, so a handler of notifyPagerChanged already sees loading as
		// finished.
		PagerManager.loading = false;
		this.callback.runAction("notifyPagerChanged");
	}
}
