// Stands in for the book store's server, which the app cannot reach: an HTTP server on this
// machine's loopback that serves the app's JSON API (accounts, devices, messages, catalogue,
// purchases, downloads, bookmarks and reading progress), the book files (with Range), the covers
// and the store's web pages. Its items are read from stubs/server/catalogue.json and their books
// made by EpubMaker when it starts; its state is kept in memory and in files under its folder.
//
// Verbs follow the app's HTTP client (stubs/java/com/loopj/android/http/AsyncHttpClient.java). The
// session token comes as the query parameter auth_token; errors are JSON with a non-2xx status:
// {"error": text}, or {"errors": {field: [messages]}} for a form.
//
// Alone:      mvn -B test-compile exec:java -Dexec.mainClass=tc.tangcha.server.BookServer
//                 -Dexec.classpathScope=test [-Dexec.arguments=PORT[,FOLDER]]   (8080, target/server)
// In a test:  BookServer.startForApp() in @BeforeClass, before the application is created.
package tc.tangcha.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server: its routes and what each answers. Accounts and Catalogue hold the state, StorePages
 * writes the pages.
 */
public final class BookServer
{
	/** The system property the app reads at start for its server's address. */
	public static final String PROPERTY = "tc.tangcha.server";
	private static final String CATALOGUE = "stubs/server/catalogue.json";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	public final Accounts accounts;
	public final Catalogue catalogue;
	private final StorePages pages;
	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "book-server");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Route> routes = new ArrayList<>();

	/** One verb-and-path rule. */
	private interface Handler
	{
		void handle(Call call) throws Exception;
	}

	private static final class Route
	{
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, String path, Handler handler)
		{
			this.method = method;
			this.path = Pattern.compile(path);
			this.handler = handler;
		}
	}

	private BookServer(int port, File folder) throws Exception
	{
		accounts = new Accounts(new File(folder, "avatars"));
		catalogue = new Catalogue(new File(CATALOGUE), new File(folder, "books"));
		pages = new StorePages(catalogue);
		route("GET", "/users/profile\\.json", this::profile);
		route("POST", "/users\\.json", this::register);
		route("PUT", "/users\\.json", this::updateUser);
		route("POST", "/users/password", this::resetPassword);
		route("DELETE", "/users/sign_out\\.json", this::signOut);
		route("POST", "/users/messages\\.json", this::messages);
		route("POST", "/device/register\\.json", this::registerDevice);
		route("DELETE", "/device/unregister/([^/]+)\\.json", this::unregisterDevice);
		route("POST", "/items/check_updates\\.json", this::checkUpdates);
		route("GET", "/items/purchased\\.json", this::purchasedItems);
		route("POST", "/items/(\\d+)/download\\.json", this::download);
		route("POST", "/books/purchase/(\\d+)\\.json", this::purchase);
		route("POST", "/payments/notify", this::paymentNotice);
		route("GET", "/books/search/(.*)\\.json", this::search);
		route("PUT", "/users/(\\d+)/bookmarks\\.json", this::putBookmarks);
		route("GET", "/users/(\\d+)/bookmarks/(\\d+)\\.json", this::bookmarks);
		route("PUT", "/users/(\\d+)/progress/(\\d+)\\.json", this::putProgress);
		route("GET", "/users/(\\d+)/progress/(\\d+)\\.json", this::progress);
		route("GET", "/users/(\\d+)/avatar\\.jpg", this::avatar);
		route("GET", "/covers/(\\d+)\\.png", this::cover);
		route("GET", "/files/(\\d+)/([^/]+\\.epub)", this::file);
		route("GET", "/items", call -> call.html(pages.list("Featured", catalogue.featured(), reader(call), call.base())));
		route("GET", "/items/latest", call -> call.html(pages.list("New releases", catalogue.latest(), reader(call), call.base())));
		route("GET", "/items/top", call -> call.html(pages.list("Top charts", catalogue.top(), reader(call), call.base())));
		route("GET", "/items/purchased", call -> call.html(pages.purchased(reader(call), call.base())));
		route("GET", "/items/updates", call -> call.html(pages.list("Updates",
				catalogue.items(new JSONArray(call.param("ids"))), reader(call), call.base())));
		route("GET", "/items/search/(.*)\\.iphone", call -> call.html(pages.list("Search: " + call.groups[0].replace('+', ' '),
				catalogue.search(call.groups[0].replace('+', ' ')), reader(call), call.base())));
		route("GET", "/items/(\\d+)", this::itemPage);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(threads);
		http.createContext("/", exchange -> {
			try
			{
				dispatch(new Call(exchange));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				exchange.close();
			}
		});
		http.start();
	}

	/** Starts a server on the port (0: a free one) keeping its files in folder. */
	public static BookServer start(int port, File folder) throws Exception
	{
		return new BookServer(port, folder);
	}

	/**
	 * Starts a server on a free port with a new folder, and points the app at it: the application
	 * reads the property when it is created, so call this before (e.g. from @BeforeClass).
	 */
	public static BookServer startForApp() throws Exception
	{
		BookServer server = start(0, Files.createTempDirectory("book-server").toFile());
		System.setProperty(PROPERTY, server.url());
		return server;
	}

	/** The address the app is given, e.g. http://127.0.0.1:8080. */
	public String url()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Stops serving; the app is no longer pointed here. */
	public void stop()
	{
		if (url().equals(System.getProperty(PROPERTY)))
			System.clearProperty(PROPERTY);
		http.stop(0);
		threads.shutdownNow();
	}

	public static void main(String[] args) throws Exception
	{
		BookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "target/server"));
		System.out.println("Book server at " + server.url() + "; start the app with -D" + PROPERTY + "=" + server.url());
		Thread.currentThread().join();
	}

	private void route(String method, String path, Handler handler)
	{
		routes.add(new Route(method, path, handler));
	}

	private void dispatch(Call call) throws Exception
	{
		boolean pathKnown = false;
		for (Route route : routes)
		{
			Matcher matcher = route.path.matcher(call.path);
			if (!matcher.matches())
				continue;
			pathKnown = true;
			if (route.method.equals(call.method))
			{
				call.groups = new String[matcher.groupCount()];
				for (int i = 0; i < call.groups.length; i++)
					call.groups[i] = matcher.group(i + 1);
				try
				{
					route.handler.handle(call);
				}
				catch (Exception e)
				{
					call.json(e instanceof org.json.JSONException || e instanceof NumberFormatException ? 400 : 500, error(String.valueOf(e.getMessage())));
				}
				return;
			}
		}
		call.json(pathKnown ? 405 : 404, error(pathKnown ? "Method not allowed." : "Not found."));
	}

	private static JSONObject error(String text) throws org.json.JSONException
	{
		return new JSONObject().put("error", text);
	}

	private static JSONObject fieldError(String field, String text) throws org.json.JSONException
	{
		return new JSONObject().put("errors", new JSONObject().put(field, new JSONArray().put(text)));
	}

	/** The signed-in user; answers 401 and gives null without a valid token. */
	private Accounts.User user(Call call) throws Exception
	{
		Accounts.User user = accounts.session(call.token());
		if (user == null)
			call.json(401, error("You need to sign in or sign up before continuing."));
		return user;
	}

	/** The signed-in user when the path names this user (first group); answers 403 for another. */
	private Accounts.User owner(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user != null && user.id != Integer.parseInt(call.groups[0]))
		{
			call.json(403, error("Not your account."));
			return null;
		}
		return user;
	}

	/** The reader of a store page: the signed-in user, or null. */
	private Accounts.User reader(Call call)
	{
		return accounts.session(call.token());
	}

	/** Sign-in with Basic authorization (a new token), or the profile of the token's user. */
	private void profile(Call call) throws Exception
	{
		String[] basic = call.basicAuth();
		String token = basic != null ? accounts.signIn(basic[0], basic[1]) : call.token();
		Accounts.User user = accounts.session(token);
		if (user == null)
		{
			call.json(401, error(basic != null ? "Invalid email or password." : "You need to sign in or sign up before continuing."));
			return;
		}
		JSONObject profile = new JSONObject().put("response", "ok").put("user_id", user.id).put("email", user.email)
				.put("auth_token", token).put("username", user.username).put("realname", user.realname);
		if (user.avatar != null)
			profile.put("thumb", call.base() + "/users/" + user.id + "/avatar.jpg");
		call.json(200, profile);
	}

	private void register(Call call) throws Exception
	{
		String email = call.param("user[email]");
		JSONObject errors = accounts.register(email, call.param("user[password]"), call.param("user[username]"),
				call.param("user[realname]"), call.files.get("user[avatar]"));
		if (errors.length() > 0)
			call.json(422, new JSONObject().put("errors", errors));
		else
			call.json(201, new JSONObject().put("user_id", accounts.user(email).id).put("email", accounts.user(email).email));
	}

	private void updateUser(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		JSONObject errors = accounts.update(user, call.param("user[username]"), call.param("user[realname]"), call.files.get("user[avatar]"));
		if (errors.length() > 0)
			call.json(422, new JSONObject().put("errors", errors));
		else
			call.json(200, new JSONObject().put("response", "ok"));
	}

	private void resetPassword(Call call) throws Exception
	{
		if (accounts.requestReset(call.param("user[email]")))
			call.json(201, new JSONObject());
		else
			call.json(422, fieldError("email", "not found"));
	}

	private void signOut(Call call) throws Exception
	{
		accounts.signOut(call.token());
		call.json(200, new JSONObject());
	}

	private void messages(Call call) throws Exception
	{
		if (user(call) != null)
			call.json(200, catalogue.messages());
	}

	private void registerDevice(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		if (accounts.addDevice(user, call.param("reference"), call.param("device_name")))
			call.json(200, new JSONObject().put("status", "success"));
		else
			call.json(403, error("This account is already used on " + Accounts.DEVICE_LIMIT + " devices.").put("status", "failure"));
	}

	private void unregisterDevice(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		accounts.removeDevice(user, call.groups[0]);
		call.json(200, new JSONObject());
	}

	private void checkUpdates(Call call) throws Exception
	{
		if (user(call) == null)
			return;
		JSONArray ids = new JSONArray();
		for (Catalogue.Item item : catalogue.newer(new JSONObject(call.param("native_items"))))
			ids.put(new JSONObject().put("id", item.id));
		call.json(200, ids);
	}

	private void purchasedItems(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		JSONArray items = new JSONArray();
		for (Catalogue.Item item : catalogue.items(new JSONArray(user.purchases)))
			items.put(new JSONObject().put("id", item.id).put("title", item.title).put("author", item.author)
					.put("version", item.version).put("cover_url", call.base() + "/covers/" + item.id + ".png"));
		call.json(200, new JSONObject().put("items", items));
	}

	/** The download descriptor: the file's address and the key header the file is fetched with. */
	private void download(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		Catalogue.Item item = catalogue.item(Long.parseLong(call.groups[0]));
		if (item == null)
			call.json(404, error("No such book."));
		else if (!catalogue.mayDownload(user, item))
			call.json(403, error("Buy this book before downloading it."));
		else
			call.json(200, new JSONObject().put("download", new JSONArray().put(new JSONObject()
					.put("url", call.base() + "/files/" + item.id + "/" + item.file.getName())
					.put("header", new JSONObject().put("X-Download-Key", catalogue.handOut(user, item))))));
	}

	/** An order; its parameters go to the payment service, whose notice alone makes it paid. */
	private void purchase(Call call) throws Exception
	{
		Accounts.User user = user(call);
		if (user == null)
			return;
		Catalogue.Item item = catalogue.item(Long.parseLong(call.groups[0]));
		if (item == null)
			call.json(404, fieldError("item", "not found"));
		else if (user.purchases.contains(item.id))
			call.json(422, fieldError("item", "has already been bought"));
		else
		{
			Catalogue.Order order = catalogue.order(user, item);
			call.json(200, new JSONObject().put("params", String.format(
					"out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%s\"&notify_url=\"%s\"",
					order.number, item.title, item.author, item.price, call.base() + "/payments/notify")));
		}
	}

	private void paymentNotice(Call call) throws Exception
	{
		boolean paid = "TRADE_SUCCESS".equals(call.param("trade_status")) && catalogue.paid(call.param("out_trade_no"));
		call.send(paid ? 200 : 400, "text/plain", (paid ? "success" : "fail").getBytes());
	}

	private void search(Call call) throws Exception
	{
		if (user(call) == null)
			return;
		JSONArray items = new JSONArray();
		for (Catalogue.Item item : catalogue.search(call.groups[0].replace('+', ' ')))
			items.put(new JSONObject().put("id", item.id).put("title", item.title).put("author", item.author).put("price", item.price));
		call.json(200, items);
	}

	private void putBookmarks(Call call) throws Exception
	{
		Accounts.User user = owner(call);
		if (user == null)
			return;
		accounts.putBookmarks(user, new JSONArray(call.param("bookmarks")));
		call.json(200, new JSONObject());
	}

	private void bookmarks(Call call) throws Exception
	{
		Accounts.User user = owner(call);
		if (user != null)
			call.json(200, accounts.bookmarks(user, Long.parseLong(call.groups[1])));
	}

	private void putProgress(Call call) throws Exception
	{
		Accounts.User user = owner(call);
		if (user == null)
			return;
		accounts.putProgress(user, Long.parseLong(call.groups[1]), Integer.parseInt(call.param("chapter_index")),
				Integer.parseInt(call.param("offset_in_chapter")));
		call.json(200, new JSONObject());
	}

	/** The stored progress; 204 when the book has none yet. */
	private void progress(Call call) throws Exception
	{
		Accounts.User user = owner(call);
		if (user == null)
			return;
		int[] progress = accounts.progress(user, Long.parseLong(call.groups[1]));
		if (progress == null)
			call.empty(204);
		else
			call.json(200, new JSONObject().put("chapter_index", progress[0]).put("offset_in_chapter", progress[1]));
	}

	private void avatar(Call call) throws Exception
	{
		Accounts.User user = accounts.user(Integer.parseInt(call.groups[0]));
		if (user == null || user.avatar == null)
			call.json(404, error("No picture."));
		else
			call.send(200, "image/jpeg", Files.readAllBytes(user.avatar.toPath()));
	}

	private void cover(Call call) throws Exception
	{
		Catalogue.Item item = catalogue.item(Long.parseLong(call.groups[0]));
		if (item == null)
			call.json(404, error("No such book."));
		else
			call.send(200, "image/png", catalogue.cover(item));
	}

	/** The book file for a handed-out key; a Range of bytes gets 206 with just those bytes. */
	private void file(Call call) throws Exception
	{
		Catalogue.Item item = catalogue.item(Long.parseLong(call.groups[0]));
		if (item == null || !item.file.getName().equals(call.groups[1]))
		{
			call.json(404, error("No such file."));
			return;
		}
		if (!catalogue.ticketFor(call.header("X-Download-Key"), item.id))
		{
			call.json(403, error("This download was not handed out."));
			return;
		}
		byte[] book = Files.readAllBytes(item.file.toPath());
		call.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher range = RANGE.matcher(String.valueOf(call.header("Range")));
		if (!range.matches())
		{
			call.send(200, "application/epub+zip", book);
			return;
		}
		int from = Integer.parseInt(range.group(1));
		int to = range.group(2).isEmpty() ? book.length - 1 : Math.min(Integer.parseInt(range.group(2)), book.length - 1);
		if (from > to)
		{
			call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + book.length);
			call.empty(416);
			return;
		}
		call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + book.length);
		call.send(206, "application/epub+zip", Arrays.copyOfRange(book, from, to + 1));
	}

	private void itemPage(Call call) throws Exception
	{
		Catalogue.Item item = catalogue.item(Long.parseLong(call.groups[0]));
		if (item == null)
			call.json(404, error("No such book."));
		else
			call.html(pages.item(item, reader(call), call.base()));
	}
}
