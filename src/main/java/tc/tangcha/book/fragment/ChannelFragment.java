/*
 * Hosts one store channel's WebView inside StoreFragment's pager. Only the channel's slot index
 * travels in the arguments or saved state. restoreChannel looks the BookWebController up again
 * through the parent StoreFragment, so this fragment must be a child of one. setupChannelView
 * binds the channel to the inflated WebView, installs ChannelWebViewClient for the loading view
 * and detail links, and loads the first page.
 */
package tc.tangcha.book.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import tc.tangcha.book.R;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.widget.BookWebController;

/**
 * Container of a channel in the store.
 */
public class ChannelFragment extends Fragment {

	/**
	 * Looked up again from the parent on each view creation. It is null when the stored slot is
	 * out of range.
	 */
	BookWebController channel;
	
	public static ChannelFragment newInstance(BookWebController channel) {
		final ChannelFragment f = new ChannelFragment();
		final Bundle args = new Bundle();
		// Only the slot is stored. The controller itself is found again through
		// StoreFragment.getChannel.
		args.putInt("state_index", channel.getSlot());
		f.setArguments(args);
		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected final View setupChannelView(View view) {
		final WebView webView = (WebView) view.findViewById(R.id.store_details);
		final View loadingView = view.findViewById(R.id.loading);
		Context context = view.getContext();
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.store_loading);
		// The spinner runs before the first page starts, and ChannelWebViewClient restarts and
		// stops this same Animation for each page.
		loadingView.startAnimation(loadingAnimation);
		StoreUrls.configureWebView(getActivity(), webView);
		webView.setWebViewClient(new ChannelWebViewClient(this, getActivity(),
				channel, loadingView, loadingAnimation));
		channel.setWebView(webView);
		channel.loadInitialPage();
		return view;
	}

	protected final void restoreChannel(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Arguments take precedence over saved state. newInstance always sets arguments, so
			// the saved-state branch applies only to instances created without them.
			int index = arguments.getInt("state_index");
			channel = ((StoreFragment) getParentFragment()).getChannel(index);
		} else if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("state_index");
			channel = ((StoreFragment) getParentFragment()).getChannel(index);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// The controller bound to an earlier view is released before it is looked up again.
		if (channel != null) {
			channel.release();
			channel = null;
		}
		restoreChannel(savedInstanceState);
		// An unknown slot gives no controller, and the method then returns a null view.
		if (channel != null) {
			view = inflater.inflate(R.layout.fragment_channel, null);
			view = setupChannelView(view);
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (channel != null) {
			channel.release();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (channel != null) {
			outState.putInt("state_index", channel.getSlot());
		}
		super.onSaveInstanceState(outState);
	}

}
