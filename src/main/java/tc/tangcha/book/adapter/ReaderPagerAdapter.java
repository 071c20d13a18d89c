/*
 * Supplies reader pages from a pool of five weakly held PagerViews. instantiateItem shows the
 * requested page on the first pooled view without a page and adds it to the container. destroyItem
 * clears the page and removes the view, which makes it reusable. The page count comes from
 * PagerManager, and no state is saved.
 */
package tc.tangcha.book.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.android.view.PagerView;

public final class ReaderPagerAdapter extends PagerAdapter {
	/**
	 * Slots are only replaced, never added or removed, so the pool always has five entries.
	 */
	List pool = new ArrayList(5);
	private final Activity activity;

	public ReaderPagerAdapter(Activity activity) {
		this.activity = activity;
		
		for (int i=0;i<5;i++){
			pool.add(new WeakReference<PagerView>(new PagerView(this.activity)));
		}
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
        if(object!=null) {
	        String positionStr = position + "";
	        ((PagerView)object).clearPage();
			container.removeView((PagerView)object);
        }
	}

	@Override
	public final int getCount() {
		return PagerManager.getInstance().getPageCount();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == (PagerView) object;
	}

	@Override
	public final Parcelable saveState() {
		return null;
	}

	@Override
	public final synchronized Object instantiateItem(ViewGroup container, int position) {
		if(position<0||position>=getCount())
			return null;
		String positionStr = position + "";
		PagerView retView = null;
		// Reuse a pooled view without a page; past the last slot a fresh view is created
		for(int i=0;i<5;i++){
			WeakReference<PagerView> ref = (WeakReference<PagerView>)pool.get(i);
			// A slot whose view was collected gets a new view stored back into it; e.g. slots 0
			// and 1 hold paged views and slot 2 was collected, so slot 2 is refilled and used if
			// its new view has no page.
			if(ref==null||ref.get()==null){
				retView = new PagerView(this.activity);
				pool.set(i, new WeakReference<PagerView>(retView));
			} else {
				retView = ref.get();
			}
			
			if(retView==null||retView.hasPage()){
				// When all five views hold pages, a fresh view is used that is not kept in the
				// pool.
				if(i==4){
					retView = new PagerView(this.activity);
				} else {
					continue;
				}
			}
			break;
		}
		
		if(retView==null) {
            return null;
		}
		
		retView.showPage(position);
		container.addView(retView, 0);

		return retView;
	}
}
