package tc.tangcha.book.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.BookBaseActivity;
import tc.tangcha.book.activity.SignInActivity;
import tc.tangcha.book.widget.BookWebController;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.sync.callbacks.SyncManager;

public class StoreWebViewClient extends WebViewClient {
	
	/**
	 * Package-private so the callback classes can reach it for strings, dialogs and the payment
	 * step.
	 */
	Activity activity;
	private BookWebController loader;
	private String title;
	private boolean useLoading;
	
	public StoreWebViewClient(Activity activity, BookWebController loader, boolean useLoadingDialog) {
		this.activity = activity;
		this.loader = loader;
		title = activity.getString(R.string.store);
		this.useLoading = useLoadingDialog;
	}
	
	/**
	 * Records a "purchase" event with the book title, then calls SyncManager.purchaseBook with
	 * three callbacks: PaymentCallback for returned params, DownloadIfFreeRunnable, and
	 * ErrorMessageRunnable, which shows the network error message.
	 */
	private synchronized void startPurchase(BookItem book) {
		com.umeng.a.a_2.a(activity, "purchase", book.title);
		SyncManager.purchaseBook(book, activity,
				new PaymentCallback(this, book),
				new DownloadIfFreeRunnable(this, book),
				new ErrorMessageRunnable(this));
	}
	
	private boolean checkSignedIn() {
		boolean signedIn;
		if (SyncManager.getAccount().userId.get() <= 0) {
			signedIn = false;
			Intent intent = new Intent(activity, SignInActivity.class);
			intent.putExtra("SignIn", true);
			activity.startActivity(intent);
		} else {
			signedIn = true;
		}
		return signedIn;
	}
	
	/**
	 * Records a "restore" event with the user name, then loads purchased books; MessageRunnable
	 * shows the library_added message.
	 */
	private synchronized void restorePurchases() {
		com.umeng.a.a_2.a(activity, "restore", SyncManager.getAccount().userName.get());
		SyncManager.loadPurchased(activity, new MessageRunnable(this));
	}
	
	/**
	 * Asks for confirmation before downloading a large book over a mobile connection.
	 */
	final synchronized void downloadWithConfirm(BookItem book) {
		book.toString();
		// Only a connected network of TYPE_MOBILE counts as mobile; Wi-Fi, other types, or no
		// network at all lead straight to addBook.
		boolean onMobile = false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			int type = activeNetwork.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				onMobile = false;
			} else {
				onMobile = type == ConnectivityManager.TYPE_MOBILE;
			}
		}
		// Example: 5242880 bytes on mobile is over the 1 MiB limit, so the dialog shows 5.0 MB,
		// and only its positive button queues the book.
		if (!onMobile || book.fileSize < 1048576) {
			addBook(book);
		} else {
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).
					setTitle(R.string.not_on_wifi).setMessage(String.format(
					activity.getString(R.string.filesize_alert_hint), book.fileSize / 1024f / 1024))
					.setPositiveButton(R.string.purchase_book,
							new PurchaseConfirmListener(this, book))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * Queues a book only if it is not already on the shelf in the same version and is not already
	 * a DownloadManager task. An older shelved version is first removed from BookCache and
	 * deleted.
	 */
	final void addBook(BookItem book) {
		BookBaseActivity base = (BookBaseActivity) activity;
		if (base != null) {
			Book existing = Book.getByStoreId(book.id);
			// Skip books that are already on the shelf in this version or already queued.
			if ((existing == null || !existing.getSourceKey().equals(book.version)) &&
					!DownloadManager.getInstance().containsTask(book.id)) {
				if (existing != null && !existing.getSourceKey().equals(book.version)) {
					BookCache.getInstance().removeBook(existing.getCreatedTime());
					existing.delete();
				}
				// The task is registered before the activity starts the download; after that, new
				// download states are pushed to the page.
				DownloadManager.getInstance().addTask(book);
				base.downloadBook(book);
				MessageHelper.showSuccess(String.format(activity.getString(R.string.message_download), book.title));
				try {
					loader.pushDownloadStates();
				} catch (JSONException e) {}
			} else {
				// Reached when the shelf holds the same version or the book is already queued.
				MessageHelper.showSuccess("《" + book.title + "》" + activity.getString(R.string.book_already_in_shelf));
			}
		}
	}

	/**
	 * Opens the item page for the id as a new loader page titled with the store name.
	 */
	protected void openDetail(long id) {
		try {
			String url = StoreUrls.itemUrl(id);
			loader.pushPage(title, url);
		} catch (NumberFormatException e) {
			Log.e("Tangcha.Store", e.getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (useLoading) {
			loader.setBusy(false);
		}
		try {
			// Runs after every load so the freshly loaded page receives the current download
			// states.
			loader.pushDownloadStates();
		} catch (JSONException e) {
			Log.e("Tangcha.Store", e.getMessage(), e);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (useLoading) {
			loader.setBusy(true);
		}
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Replaces the failed page with the error page bundled in the app's assets.
		view.loadUrl("file:///android_asset/web/error.html");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The method always returns true, so the WebView never navigates by itself; http and https
		// links go to an external ACTION_VIEW handler.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		} else if (url.startsWith("tc://refresh")) {
			loader.reloadPage(true);
		} else if (url.startsWith("tc://login")) {
			checkSignedIn();
		} else if (url.startsWith("tc://detail")) {
			try {
				// A missing id makes parseInt throw NumberFormatException, which is logged and
				// otherwise ignored.
				long id = Integer.parseInt(Uri.parse(url).getQueryParameter("id"));
				openDetail(id);
			} catch (NumberFormatException e) {
				Log.e("Tangcha.Store", e.getClass().getSimpleName(), e);
			}
		} else if (url.startsWith("tc://download_all")) {
			if (checkSignedIn()) {
				restorePurchases();
			}
		} else if (url.startsWith("tc://buy") || url.startsWith("tc://download")) {
			if (checkSignedIn()) {
				Uri uri = Uri.parse(url);
				try {
					// id, tier and filesize must be present and fit in an int; otherwise only a
					// log entry results.
					BookItem book = new BookItem(Integer.parseInt(uri.getQueryParameter("id")),
							Integer.parseInt(uri.getQueryParameter("tier")),
							uri.getQueryParameter("version"), uri.getQueryParameter("min_version"), 
							uri.getQueryParameter("name"), uri.getQueryParameter("author"),
							uri.getQueryParameter("cover"), uri.getQueryParameter("bundle"),
							Integer.parseInt(uri.getQueryParameter("filesize")));
					// Both link types share this parsed item: buy starts payment, while download
					// goes straight to the network check.
					if (url.startsWith("tc://buy")) {
						startPurchase(book);
					} else {
						downloadWithConfirm(book);
					}
				} catch (NumberFormatException e) {
					Log.e("Tangcha.Store", e.getClass().getSimpleName(), e);
				}
			}
		}
		return true;
	}
}
