/*
 * Web client for a channel page that hides the WebView and shows a looping loading view while each
 * page loads. Detail links open DialogBookDetailActivity with the book id and a localized title,
 * sliding in from the bottom. It reuses the Animation created in ChannelFragment.setupChannelView,
 * so the start and stop calls there and here act on the same spinner.
 */
package tc.tangcha.book.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.DialogBookDetailActivity;
import tc.tangcha.book.store.StoreWebViewClient;
import tc.tangcha.book.widget.BookWebController;

final class ChannelWebViewClient extends StoreWebViewClient {
	
	final ChannelFragment fragment;
	
	final Animation loadingAnimation;
	final View loadingView;

	ChannelWebViewClient(ChannelFragment fragment, Activity activity, BookWebController channel, View loadingView, Animation loadingAnimation) {
		super(activity, channel, true);
		this.fragment = fragment;
		this.loadingView = loadingView;
		this.loadingAnimation = loadingAnimation;
	}
	
	@Override
	protected final void openDetail(long id) {
		Intent intent = new Intent(fragment.getActivity(),
				DialogBookDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title",
				fragment.getActivity().getString(R.string.popup_book_details));
		fragment.startActivity(intent);
		fragment.getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_top);
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		// Both visibility changes happen before the base handler runs, so the page is revealed and
		// the spinner stopped first.
		webView.setVisibility(View.VISIBLE);
		loadingView.clearAnimation();
		loadingView.setVisibility(View.INVISIBLE);
		super.onPageFinished(webView, url);
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		// The WebView stays invisible until onPageFinished, so a partly loaded page is never
		// shown.
		webView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);
		super.onPageStarted(webView, url, favicon);
	}
	
}
