/*
 * Shows a store book's detail page in a WebView inside a dialog-themed activity. showBookDetail
 * reads the title and id from the intent, builds a BookWebController for the item URL, attaches it
 * and a StoreWebViewClient to the WebView, and loads the first page. onNewIntent repeats this so a
 * reused instance shows the new book. Back first tries the controller's history and finishes only
 * when it cannot go back.
 */
package tc.tangcha.book.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import tc.tangcha.book.R;
import tc.tangcha.book.store.StoreUrls;
import tc.tangcha.book.store.StoreWebViewClient;
import tc.tangcha.book.widget.BookWebController;

public class DialogBookDetailActivity extends BookBaseActivity {
    private BookWebController webController;

    @SuppressLint("SetJavaScriptEnabled")
    private void showBookDetail(Intent intent) {
        setToolbarVisible(true);
        showPopupMenu(R.id.toolbar_share, R.id.toolbar_search, R.id.toolbar_store);
        final String title = intent.getStringExtra("title");
        // A missing id becomes -1, which is still passed to itemUrl.
        final long bookId = intent.getLongExtra("id", -1);

        titleView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_container).setVisibility(View.GONE);

        setTitle(title);
        final WebView webView = (WebView) findViewById(R.id.store_webview);
        Resources resources = getResources();
        webController = new BookWebController(4, resources.getString(R.string.loading), title,
                null,
                null,
                StoreUrls.itemUrl(bookId), this);
        webController.setWebView(webView);
        webView.setWebViewClient(new StoreWebViewClient(this, webController, false));
        StoreUrls.configureWebView(this, webView);
        webController.loadInitialPage();
    }

    /**
     * Empty, so toolbar clicks here never reach the base class's handling.
     */
    @Override
    public final void dispatchClick(int id) {
    }

    @Override
    public void onBackPressed() {
        if (webController == null || !webController.navigateBack(false)) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before the content view so the dialog style applies to the inflated
        // layout.
        setTheme(R.style.DialogTheme);
        setContentView(R.layout.activity_book_detail);
        super.onCreate(savedInstanceState);
        showBookDetail(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        showBookDetail(intent);
        super.onNewIntent(intent);
    }
}
