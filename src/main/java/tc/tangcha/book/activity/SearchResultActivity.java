/*
 * Shows store search results or a single item page in a WebView, driven by the extras id, keyword
 * and title set by SearchDialogActivity.showSearchResult. loadFromIntent builds a fresh
 * BookWebController for every intent, including ones delivered to onNewIntent. The Back key and
 * the back button both walk the controller's history before closing the screen.
 */
package tc.tangcha.book.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import tc.tangcha.book.R;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.store.StoreWebViewClient;
import tc.tangcha.book.widget.BookWebController;

public class SearchResultActivity extends BookBaseActivity {

	private BookWebController webController;

	@SuppressLint("SetJavaScriptEnabled")
	private void loadFromIntent(Intent intent) {
		setClickableViews(new int[] { R.id.searchIcon });
		setToolbarVisible(true);

		String title = intent.getStringExtra("title");
		String keyword = intent.getStringExtra("keyword");
		long id = intent.getLongExtra("id", -1);

		setTitle(title);

		WebView webView = (WebView) findViewById(R.id.webView);
		Resources resources = getResources();

		// With a keyword, the search page loads first, and when an id other than the -1 default
		// was passed, the item page is also recorded under the title. Without a keyword, the item
		// page for id loads directly with the title as its label.
		if (keyword != null) {
			webController = new BookWebController(6, resources.getString(R.string.loading),
					keyword, null, null, StoreUrls.searchUrl(keyword), this);
			if (id != -1) {
				webController.recordPage(title, StoreUrls.itemUrl(id));
			}
		} else {
			webController = new BookWebController(6, resources.getString(R.string.loading),
					title, null, null, StoreUrls.itemUrl(id), this);
		}

		webController.setWebView(webView);
		webView.setWebViewClient(new StoreWebViewClient(this, webController, false));

		StoreUrls.configureWebView(getApplicationContext(), webView);

		webController.loadInitialPage();
	}

	@Override
	public final void dispatchClick(int viewId) {
		switch (viewId) {
		case R.id.searchIcon:
			startActivity(new Intent(this, SearchDialogActivity.class));
			break;
		case R.id.backButton:
			// Finishes only once goBack reports there is no earlier page to return to; the same
			// transition is used by onBackPressed.
			if (!webController.goBack()) {
				finish();
				overridePendingTransition(R.anim.view_in, R.anim.view_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!webController.navigateBack(false)) {
			finish();
			overridePendingTransition(R.anim.view_in, R.anim.view_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.StoreTheme);

		setContentView(R.layout.store_webview);

		super.onCreate(savedInstanceState);

		loadFromIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		loadFromIntent(intent);
		super.onNewIntent(intent);
	}
}
