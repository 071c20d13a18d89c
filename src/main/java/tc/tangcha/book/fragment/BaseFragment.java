/*
 * Base for the pages hosted by BooksAndStoreActivity. onAttach captures the host, and every helper
 * here (menu items, download service, preferences) forwards to it, so none may be called before
 * attach. On each resume the fragment passes itself to the host's setListener.
 */
package tc.tangcha.book.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;

import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.activity.PageSelectionListener;
import tc.tangcha.book.service.DownloadService;

public abstract class BaseFragment extends Fragment implements PageSelectionListener {

	/**
	 * Set in onAttach and null before it, so any helper called earlier throws a
	 * NullPointerException.
	 */
	BooksAndStoreActivity activity;
	
	protected final void setMenuItems(int[] items) {
		activity.setClickableViews(items);
	}
	
	@Override
	public boolean isFinished() {
		return false;
	}
	
	protected final View findView(int viewId) {
		// Valid only between onCreateView and onDestroyView, because getView() returns null
		// outside that span.
		return getView().findViewById(viewId);
	}

	protected final DownloadService getDownloadService() {
		return activity.getDownloadService();
	}

	public final void hideMenuItems(int... items) {
		activity.hideMenuItems(items);
	}
	
	protected final SharedPreferences getPrefs() {
		// Activity preferences are shared by every fragment of the host, so keys such as
		// "position" and "last_selected_tab" must stay distinct.
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	public final void showMenuItem(int item) {
		activity.setIconResource(item);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Any other host is rejected here, so the cast below and every helper that uses activity
		// can rely on the concrete type.
		if (!(activity instanceof BooksAndStoreActivity)) {
			throw new IllegalStateException("ActionBarFragment must use in a ActionBarActivity");
		}
		this.activity = (BooksAndStoreActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		// Called on every resume and before super, so the fragment resumed most recently is the
		// one last passed to setListener.
		activity.setListener(this);
		super.onResume();
	}

}
