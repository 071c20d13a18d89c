/*
 * Runs on PagerView's single worker thread: marks the view as showing no page and as stale, then
 * frees its bitmap.
 */
package tc.tangcha.library.android.view;

final class PageRecycleTask implements Runnable {

	final PagerView pagerView;
	
	PageRecycleTask(PagerView pagerView) {
		super();
		this.pagerView = pagerView;
	}
	
	@Override
	public void run() {
		pagerView.pageIndex = -1;
		pagerView.bitmapStale = true;
		if (pagerView.pageBitmap != null) {
			pagerView.pageBitmap.recycle();
			pagerView.pageBitmap = null;
			System.gc();
		}
		
	}
}
