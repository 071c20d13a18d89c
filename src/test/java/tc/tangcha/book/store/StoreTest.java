package tc.tangcha.book.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import tc.tangcha.book.AndroidHost;
import tc.tangcha.book.Books;
import tc.tangcha.book.R;
import tc.tangcha.book.WithServer;
import tc.tangcha.book.activity.BooksAndStoreActivity;
import tc.tangcha.book.activity.DialogBookDetailActivity;
import tc.tangcha.book.activity.SearchDialogActivity;
import tc.tangcha.book.activity.SearchResultActivity;
import tc.tangcha.book.activity.SignInActivity;
import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.api.ApiResponseHandler;
import tc.tangcha.sync.callbacks.SyncManager;

/** J7-J10: store channels, purchased/updates tabs, the pages' tc:// links, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StoreTest extends WithServer {

	@Before
	public void setUp() throws Exception {
		Books.reset();
	}

	/** The first link of a store page starting with prefix, as the page hands it to the WebView. */
	private static String link(String path, String prefix) throws IOException {
		// The path must already carry a query because the token is joined with &;
		// /items?device=android, for example, becomes that path plus &auth_token= and the stored
		// token.
		String page = new String(new URL(server.url() + path + "&auth_token="
				+ SyncManager.getAccount().oauthToken.get()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Takes the first href whose value starts with the quoted prefix, up to the closing quote.
		Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
		assertTrue(path + " has " + prefix, link.find());
		// The page escapes & inside attributes, so it is turned back before the link is used.
		return link.group(1).replace("&amp;", "&");
	}

	private BooksAndStoreActivity store() {
		BooksAndStoreActivity activity = (BooksAndStoreActivity) AndroidHost.launch(app,
				new Intent(app, BooksAndStoreActivity.class));
		// btn2 switches the activity from the shelf to the store.
		activity.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The channel web view under the store pager whose page path starts with path. */
	private static WebView channel(Activity activity, String path) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.store_pager);
		// Pages are matched by the start of their last loaded URL; null means no created page has
		// loaded that path.
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.store_details);
			if (shadowOf(web).getLastLoadedUrl().startsWith(server.url() + path)) {
				return web;
			}
		}
		return null;
	}

	private static void follow(WebView web, String link) {
		// The client must take the link itself and return true rather than let the WebView load
		// it; idling then runs what the link posted.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storeTabShowsTheChannelPagerWithItsTabsRefreshesAndGoesBackToTheShelf() throws Exception {
		BooksAndStoreActivity activity = store();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.store_pager);
		// The pager holds four channels and opens on the second.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The channels keep the store's session cookies.
		assertTrue(CookieManager.getInstance().acceptCookie());
		WebView featured = channel(activity, "/items?device=android");
		// The shadow WebView loads nothing, so the page-finished callback is called by hand to let
		// the activity react to a loaded page.
		shadowOf(featured).getWebViewClient().onPageFinished(featured, shadowOf(featured).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Books.png(activity, "store");

		((ViewGroup) activity.findViewById(R.id.store_tabs)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tab 3 selects the matching pager page, and refresh reloads only that page's WebView,
		// once.
		assertEquals(3, pager.getCurrentItem());
		WebView top = channel(activity, "/items/top?device=android");
		activity.findViewById(R.id.ic_tab_bar_refresh).performClick();
		assertEquals(1, shadowOf(top).getReloadInvocations());

		// Back leaves the store: the pager is gone and the shelf grid shows again.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.store_pager));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.book_grid).getVisibility());
	}

	@Test
	public void purchasedTabCountsTheUpdatesAndTheUpdatesTabAsksForThem() throws Exception {
		Books.signIn(server);
		Books.put("River", 101, "1");
		Books.put("Map", 105, "1");
		BooksAndStoreActivity activity = store();
		TextView count = (TextView) activity.findViewById(R.id.purchased_count);
		AndroidHost.waitFor(() -> count.getVisibility() == View.VISIBLE);
		// One of the two shelf books is behind the server's version, so the count reads 1.
		assertEquals("1", count.getText().toString());

		((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		// The updates channel asks with the ids of the outdated books, %5B101%5D being the
		// percent-encoded [101], followed by the account's token.
		assertTrue(channel(activity, "/items/updates?device=android&ids=%5B101%5D&auth_token=") != null);
	}

	@Test
	public void detailLinkOpensTheDialogWhoseLinksPushPagesThatBackAndRefreshFollow() throws Exception {
		WebView featured = channel(store(), "/items?device=android");
		// A detail link without an id opens nothing.
		follow(featured, "tc://detail?id=");
		// If the empty-id link had started an activity, the next recorded intent would be that one
		// instead of the detail dialog checked here.
		follow(featured, link("/items?device=android", "tc://detail?id=101"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogBookDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getLongExtra("id", 0));
		assertEquals("Book details", intent.getStringExtra("title"));

		// The recorded intent is built into the dialog so links can be followed inside it.
		DialogBookDetailActivity detail = Robolectric.buildActivity(DialogBookDetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.store_webview);
		assertEquals(server.url() + "/items/101?device=android", shadowOf(web).getLastLoadedUrl());
		// A detail link inside the dialog loads the next item in the same WebView instead of
		// opening another dialog.
		follow(web, link("/items?device=android", "tc://detail?id=102"));
		assertEquals(server.url() + "/items/102?device=android", shadowOf(web).getLastLoadedUrl());
		follow(web, "tc://refresh");
		assertEquals(server.url() + "/items/102?device=android", shadowOf(web).getLastLoadedUrl());
		// Back first returns to the earlier item page; only the second back finishes the dialog.
		detail.onBackPressed();
		assertEquals(server.url() + "/items/101?device=android", shadowOf(web).getLastLoadedUrl());
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void signedOutTheLoginAndDownloadLinksOpenSignIn() throws Exception {
		WebView purchased = channel(store(), "/items/purchased?device=android");
		// Signed out, the purchased page's login link opens SignInActivity marked to sign in.
		follow(purchased, link("/items/purchased?device=android", "tc://login"));
		Intent signIn = shadowOf(app).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue(signIn.getBooleanExtra("SignIn", false));

		// A download link taken from the item page also goes to sign-in and queues nothing.
		follow(purchased, link("/items/101?device=android", "tc://download"));
		assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(DownloadManager.getInstance().containsTask(101));
	}

	@Test
	public void downloadLinkAsksFirstForABigBookOnMobileDataThenTheBookReachesTheShelf() throws Exception {
		Books.signIn(server);
		WebView featured = channel(store(), "/items?device=android");
		String download = link("/items/101?device=android", "tc://download");
		// The size in the link is set to 2097152 bytes, 2 × 1024 × 1024, which the question shows
		// as 2.0 MB because the network counts as mobile data.
		follow(featured, download.replaceFirst("filesize=\\d+", "filesize=2097152"));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This book is 2.0 MB. Download it over mobile data?", shadowOf(ask).getMessage().toString());
		// Nothing is queued until the question is answered.
		assertFalse(DownloadManager.getInstance().containsTask(101));

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DownloadManager.getInstance().containsTask(101));
		// The download runs in the background; the finished book carries source key 3.
		AndroidHost.waitFor(() -> BookCache.getInstance().getBook(101) != null);
		assertEquals("3", BookCache.getInstance().getBook(101).getSourceKey());

		// Clears the recorded dialogs so the check below sees only new ones.
		ShadowAlertDialog.reset();
		// With Wi-Fi active, a book of the same size downloads without a question.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		follow(featured, link("/items/105?device=android", "tc://download").replaceFirst("filesize=\\d+", "filesize=2097152"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(DownloadManager.getInstance().containsTask(105));
	}

	@Test
	public void buyIsAnsweredUnpaidWhileAFreeBookDownloads() throws Exception {
		Books.signIn(server);
		WebView featured = channel(store(), "/items?device=android");

		// Buying item 102 is answered with a toast saying that payment is unavailable.
		follow(featured, link("/items/102?device=android", "tc://buy"));
		AndroidHost.waitFor(() -> "Payment unavailable".equals(ShadowToast.getTextOfLatestToast()));
		follow(featured, link("/items/105?device=android", "tc://download").replace("tc://download", "tc://buy"));
		AndroidHost.waitFor(() -> BookCache.getInstance().getBook(105) != null);

		// The unpaid item is neither queued nor recorded as bought, while 105 is recorded as a
		// purchase of the signed-in account.
		assertFalse(DownloadManager.getInstance().containsTask(102));
		assertFalse(server.accounts.user("ann@example.org").purchases.contains(102L));
		assertTrue(server.accounts.user("ann@example.org").purchases.contains(105L));
	}

	@Test
	public void downloadAllRestoresThePurchasedBooks() throws Exception {
		Books.signIn(server);
		// Two purchases are recorded for the signed-in account on the server before the purchased
		// page opens.
		server.accounts.user("ann@example.org").purchases.add(101L);
		server.accounts.user("ann@example.org").purchases.add(105L);
		BooksAndStoreActivity activity = store();
		WebView purchased = channel(activity, "/items/purchased?device=android");

		follow(purchased, link("/items/purchased?device=android", "tc://download_all"));
		// A cover address with the secure scheme is kept as the server gives it.
		String cover = server.url().replace("http:", "https:") + "/covers/102.png";
		// The callback class is reached by name through reflection, with the activity as both
		// contexts, no progress dialog and a runnable that does nothing.
		ApiResponseHandler update = ReflectionHelpers.callConstructor(
				Class.forName("tc.tangcha.sync.callbacks.BookUpdateCallback").asSubclass(ApiResponseHandler.class),
				ClassParameter.from(Context.class, activity), ClassParameter.from(ProgressDialog.class, null),
				ClassParameter.from(Runnable.class, new NoopRunnable()), ClassParameter.from(Context.class, activity));
		// A single item with an https cover address is fed in as the server's answer.
		update.onSuccess(new JSONObject().put("items", new JSONArray().put(new JSONObject().put("id", 102).put("title", "Evening on the Hill")
				.put("author", "Jon Park").put("version", "1").put("cover_url", cover))));
		// The queued task for 102 keeps the cover address exactly as given.
		assertEquals(cover, DownloadManager.getInstance().getTask(102).coverUrl);

		// Both purchased books, 101 and 105, end up in the book cache after download_all.
		AndroidHost.waitFor(() -> BookCache.getInstance().getBook(101) != null && BookCache.getInstance().getBook(105) != null);
	}

	@Test
	public void searchSuggestsAsYouTypeAndOpensTheResultsPage() throws Exception {
		Books.signIn(server);
		// The search icon records an intent, which is launched by hand here and again later for a
		// second search.
		store().findViewById(R.id.ic_menu_search).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		SearchDialogActivity search = (SearchDialogActivity) AndroidHost.launch(app, intent);
		ListView list = (ListView) search.findViewById(R.id.listView);
		EditText field = (EditText) search.findViewById(R.id.editText);

		field.setText("\u5c71\u4e0a");
		// Suggestions arrive asynchronously, so each check waits for them.
		AndroidHost.waitFor(() -> suggests(list, "\u5c71\u4e0a\u7684\u98ce"));
		// A question mark is searched for as part of the words, and no book has it.
		field.setText("\u5c71\u4e0a?");
		// Only the header row is left when nothing matches.
		AndroidHost.waitFor(() -> list.getAdapter().getCount() == 1);
		field.setText("Small Roads");
		AndroidHost.waitFor(() -> suggests(list, "A Map of Small Roads"));
		// The search button opens the results page, whose loaded URL is fetched straight from the
		// server to check its content.
		search.findViewById(R.id.searchButton).performClick();
		SearchResultActivity found = (SearchResultActivity) AndroidHost.launch(app, shadowOf(app).getNextStartedActivity());
		String foundUrl = shadowOf((WebView) found.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(new String(new URL(foundUrl).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("A Map of Small Roads"));

		search = (SearchDialogActivity) AndroidHost.launch(app, intent);
		ListView rows = (ListView) search.findViewById(R.id.listView);
		((EditText) search.findViewById(R.id.editText)).setText("river");
		AndroidHost.waitFor(() -> suggests(rows, "The River and the Mill"));
		// Row 0 is the header, so row 1 is the first book.
		shadowOf(rows).performItemClick(1);

		Intent results = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(101, results.getLongExtra("id", 0));
		assertEquals("river", results.getStringExtra("keyword"));
		SearchResultActivity page = (SearchResultActivity) AndroidHost.launch(app, results);
		// The title menu must start at or right of the indicator's right edge, so the two do not
		// overlap.
		assertTrue(page.findViewById(R.id.title_menu).getLeft() >= page.findViewById(R.id.indicator).getRight());
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/items/101?device=android"));
		// Back on the results page returns from the item page to the search page for the keyword.
		page.onBackPressed();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/items/search/river.iphone"));
	}

	/** The suggestion list holds its header and one book, of this title. */
	private static boolean suggests(ListView list, String title) {
		// The adapter is null before the first answer; rows are maps keyed by title, and a count
		// of 2 means the header plus exactly one book.
		return list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& title.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
	}
}
