/*
 * Builds absolute store URLs by plain concatenation with the mutable baseUrl, filling in the id or
 * keyword templates. It also applies one fixed WebView setup: JavaScript, DOM storage, and an 8
 * MiB app cache kept in the context's cache directory.
 */
package tc.tangcha.book.store;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

/**
 * Utilities for manipulate web store URLs.
 */
public final class StoreUrls {
	
	public static String baseUrl = "https://m.bookstore.example";

	public static String absoluteUrl(String relativeUrl) {
		// No separator is added, so relative paths must begin with a slash.
		return baseUrl + relativeUrl;
	}
	
	public static String itemUrl(long id) {
		// For example, id 42 gives the base followed by /items/42?device=android.
		return absoluteUrl("/items/{id}?device=android".replace("{id}", String.valueOf(id)));
	}
	
	public static String searchUrl(String keyword) {
		// The keyword is percent-encoded first, so "a b" becomes a%20b in the path.
		return absoluteUrl("/items/search/{keyword}.iphone".replace("{keyword}", Uri.encode(keyword)));
	}
	
	/**
	 * Configures the specified WebView instance.
	 */
	public static void configureWebView(Context context, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.clearHistory();
		// AppCacheChromeClient doubles the quota whenever this cache fills.
		webView.setWebChromeClient(new AppCacheChromeClient());
		// HTML 5 APIs:
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheMaxSize(8 * 1048576);
		String cacheDirPath = context.getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
	}
}
