package tc.tangcha.library.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.library.text.layout.LayoutState;

/**
 * Runs on PagerView.executor and draws the page at pagerView.pageIndex into the view's shared
 * bitmap.
 */
final class PageRenderTask implements Runnable {
	
	final PagerView pagerView;
	
	PageRenderTask(PagerView pagerView) {
		super();
		this.pagerView = pagerView;
	}

	@Override
	public void run() {
		
		if (pagerView.pageBitmap == null) {
			// RGB_565 has no alpha and uses 2 bytes per pixel. The size comes from the page cache,
			// not from the view.
			pagerView.pageBitmap = Bitmap.createBitmap(pagerView.pageCache.width, pagerView.pageCache.height, Bitmap.Config.RGB_565);
		}
		
		if (pagerView.bitmapStale) {
			int reloads = pagerView.reloads;
			PageCache cache = pagerView.pageCache;
			Bitmap bitmap = pagerView.pageBitmap;
			// Read once, so the stored layout and the drawn page agree even if showPage changes
			// the index meanwhile.
			int index = pagerView.pageIndex;
			if (bitmap != null && !bitmap.isRecycled() && index != -1) {
				PageText provider = AppHolder.instance.pageText;
				if (provider != null) {
					CanvasRenderer renderer = new CanvasRenderer(new Canvas(bitmap), cache.width, cache.height);
					LayoutState layout = provider.drawPage(renderer, index);
					if (layout != null) {
						cache.pages.put(index, layout);
					}
					provider.getPageDecorator().draw(renderer, index);
				}
			}
			// Cleared even when nothing was drawn, so onDraw then shows the bitmap as it stands; a
			// reloadPage during this render keeps it set for the render that call queued.
			synchronized (pagerView) {
				if (reloads == pagerView.reloads)
					pagerView.bitmapStale = false;
			}
			pagerView.postInvalidate();
		}
		
	}
	
}
