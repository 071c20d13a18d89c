/*
 * Keeps one web view's page history in a stack of title and URL entries whose top is the current
 * page, and mirrors it into the host's title, toolbar and loading indicator. Pages are opened
 * through pushPage, recorded after the fact through recordPage, and unwound through navigateBack.
 * navigateBack either steps the web view back or reloads the entry's URL. Every URL this class
 * loads goes through loadUrlWithToken, which adds the account's token when a user is signed in.
 * The web view must be attached with setWebView before any loading or back navigation, and release
 * detaches it again.
 */
package tc.tangcha.book.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.Collection;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.book.TitleBarHost;
import tc.tangcha.book.store.HistoryEntry;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.callbacks.SyncManager;

/**
 * Controls one web view: its page history, title and busy state.
 */
public final class BookWebController {
	
	/** Busy state of every slot; the host shows busy while any slot is busy. */
	private static volatile boolean[] busyFlags = new boolean[10];
	
	String key;
	String title;
	String url;
	TitleBarHost host;
	int slot;
	WebView webView;
	Bitmap icon;
	Bitmap thumbnail;
	boolean loadStarted = false;
	/**
	 * Never empty after construction until popped or cleared; the constructor seeds it with the
	 * initial page.
	 */
	Stack history = new Stack();
	/**
	 * Once set by reloadPage, navigateBack loads entries by URL instead of using the web view's
	 * own back list.
	 */
	boolean forceLoad = false;
	
	public BookWebController(int slot, String key, String title, Bitmap icon, 
			Bitmap thumbnail, String url, TitleBarHost host) { 
		this.slot=slot;
		this.key = key;
		this.title = title;
		this.url = url;
		this.icon = icon;
		this.thumbnail = thumbnail;
		history.push(new HistoryEntry(title, url));
		this.host = host;
	}
	
	private void loadUrlWithToken(String url) {
		if(url != null) {
			String token = "";
			// The token is only appended for a signed-in account (userId above zero), joined with
			// a leading '&'.
			if (SyncManager.getAccount().userId.get() > 0) {
				token = "&auth_token="+SyncManager.getAccount().oauthToken.get();
			}
			webView.loadUrl(url+token);
		}
	}

	public final int getSlot() {
		return slot;
	}
	
	public final void setWebView(WebView webView) {
		this.webView = webView;
	}

	public final void pushPage(String title, String url) {
		host.setTitle(title);
		host.setToolbarVisible(true);
		history.push(new HistoryEntry(title, url));
		loadUrlWithToken(url);
	}
	
	public final void setBusy(boolean busy) {
		// Sets this slot's flag, then ORs every slot, so clearing slot 2 while slot 5 is still
		// busy keeps the host loading.
		busyFlags[slot]=busy;
		boolean anyBusy=false;
		for(boolean slotBusy: busyFlags) {
			if(slotBusy) {
				anyBusy=true;
				break;
			}
		}
		host.setLoading(anyBusy);
	}
	
	public final void recordPage(String title, String url) {
		// Unlike pushPage this does not load anything; it records a page already shown and updates
		// url, which reloadPage falls back to when the stack is empty.
		this.url = url;
		history.push(new HistoryEntry(title, url));
	}
	
	public final boolean goBack() {
		return navigateBack(true);
	}

	public final boolean navigateBack(boolean record) {
		// The error page is never unwound; back returns false so the caller can handle it.
		if ("file:///android_asset/web/error.html".equals(webView.getOriginalUrl())) {
			return false;
		}
		// Pops the current page, then shows the one below it. With only the initial entry the
		// stack empties and false is returned, but that entry is still gone.
		if(!history.empty())
			history.pop();
		if(!history.empty()) {
			HistoryEntry entry = (HistoryEntry) history.peek();
			host.setTitle(entry.title);
			if(!forceLoad && webView.canGoBack()) {
				webView.goBack();
			} else {
				loadUrlWithToken(entry.url);
			}
			if(record) {
				// The toolbar stays visible only while there is still an earlier page to go back
				// to.
				if(history.size()>1)
					host.setToolbarVisible(true);
				else
					host.setToolbarVisible(false);
			}
			return true;
		}
		return false;
	}

	public final void pushDownloadStates() throws JSONException {
		if (webView != null) {
			JSONObject states = new JSONObject();
			JSONObject downloaded = new JSONObject();
			JSONObject downloading = new JSONObject();
			// Sends {"downloading": {id: version}, "downloaded": {createdTime: sourceKey}} to the
			// page script, keyed by strings.
			for (Book b : (Collection<Book>) BookCache.getInstance().getBooks().values()) {
				downloaded.put(Long.toString(b.getCreatedTime()), b.getSourceKey());
			}
			for (BookItem b : (Collection<BookItem>) DownloadManager.getInstance().loadTasks().values()) {
                downloading.put(Long.toString(b.id), b.version);
			}
			states.put("downloading", downloading);
			states.put("downloaded", downloaded);
			webView.loadUrl(String.format(
					"javascript:Tangcha.setNativeBookIdsAndVersions(%s);"
							+ "Tangcha.updateDownloadState();", states.toString()));
		}
	}

	public final void reloadPage(boolean isHistory) {
		// Loads the starting URL first if nothing was loaded yet.
		loadInitialPage();
		if (webView != null) {
			if (isHistory) {
				if (!history.empty()) {
					loadUrlWithToken(((HistoryEntry) history.peek()).url);
				} else {
					loadUrlWithToken(url);
				}
				// From here on, back navigation reloads history entries by URL.
				forceLoad = true;
			} else {
				webView.reload();
			}
		}
	}

	public final String getKey() {
		return key;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final Bitmap getThumbnail() {
		return thumbnail;
	}
	
	public final void loadInitialPage() {
		// Loads only once per attached web view; release resets loadStarted.
		if (webView != null && !loadStarted) {
			loadStarted = true;
			loadUrlWithToken(url);
		}
	}

	public final String getTitle() {
		// Reads the title the host currently shows, not the title field.
		return host.getTitle().toString();
	}

	public final void clearHistory() {
		history.clear();
		if (webView != null) {
			webView.clearHistory();
		}
	}
	
	public final void release() {
		clearHistory();
		// Clears this slot's busy flag, so the shared indicator updates for the remaining slots.
		setBusy(false);
		loadStarted = false;
		webView=null;
	}
}
