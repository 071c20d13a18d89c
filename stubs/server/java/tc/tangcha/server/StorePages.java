// The web pages of the replacement book store. They talk to the app through tc:// links
// (detail, buy, download, download_all, login, refresh), and the app tells them which books it
// holds through the page's Tangcha object.
package tc.tangcha.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes the store's pages: lists of items and an item's detail. A free item, or one the user has
 * bought, links to tc://download; any other to tc://buy.
 */
final class StorePages
{
	private static final String HEAD = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>%s</title>\n"
			+ "<style>body{font-family:sans-serif;margin:8px}ul{padding:0}li{list-style:none;margin:8px 0;overflow:hidden}"
			+ "img{float:left;margin-right:8px}a.action{display:inline-block;margin-top:4px;padding:2px 8px;border:1px solid #c36;color:#c36}</style>\n"
			+ "<script>\nvar Tangcha = {\n"
			+ "  books: {downloading: {}, downloaded: {}},\n"
			+ "  setNativeBookIdsAndVersions: function (books) { this.books = books; },\n"
			+ "  updateDownloadState: function () {\n"
			+ "    var actions = document.querySelectorAll('a.action');\n"
			+ "    for (var i = 0; i < actions.length; i++) {\n"
			+ "      var a = actions[i], id = a.getAttribute('data-id'), have = this.books.downloaded[id];\n"
			+ "      a.textContent = this.books.downloading[id] ? 'Downloading' : have === a.getAttribute('data-version')\n"
			+ "          ? 'On the shelf' : have ? 'Update' : a.getAttribute('data-label');\n"
			+ "    }\n  }\n};\n</script></head>\n<body>\n<h1>%s</h1>\n<p><a href=\"tc://refresh\">Refresh</a></p>\n";

	private final Catalogue catalogue;

	StorePages(Catalogue catalogue)
	{
		this.catalogue = catalogue;
	}

	/** A list of items; user is null when nobody is signed in. */
	String list(String title, List<Catalogue.Item> items, Accounts.User user, String base)
	{
		StringBuilder page = new StringBuilder(String.format(HEAD, escape(title), escape(title)));
		if (items.isEmpty())
			page.append("<p>No books here yet.</p>\n");
		page.append("<ul>\n");
		for (Catalogue.Item item : items)
		{
			page.append("<li><a href=\"tc://detail?id=").append(item.id).append("\"><img src=\"/covers/").append(item.id)
					.append(".png\" width=\"60\" height=\"80\" alt=\"\"><b>").append(escape(item.title)).append("</b></a><br>")
					.append(escape(item.author)).append("<br>").append(escape(item.price)).append(" \u00b7 ")
					.append(item.size() / 1024).append(" KB<br>").append(action(item, user, base)).append("</li>\n");
		}
		return page.append("</ul>\n</body></html>\n").toString();
	}

	/** The signed-in user's books, with the link that downloads them all; a sign-in link otherwise. */
	String purchased(Accounts.User user, String base) throws org.json.JSONException
	{
		if (user == null)
			return String.format(HEAD, "My books", "My books")
					+ "<p>Sign in to see your books.</p>\n<p><a href=\"tc://login\">Sign in</a></p>\n</body></html>\n";
		String page = list("My books", catalogue.items(new org.json.JSONArray(user.purchases)), user, base);
		return page.replace("<ul>", "<p><a href=\"tc://download_all\">Download all my books</a></p>\n<ul>");
	}

	String item(Catalogue.Item item, Accounts.User user, String base)
	{
		return String.format(HEAD, escape(item.title), escape(item.title))
				+ "<p><img src=\"/covers/" + item.id + ".png\" width=\"120\" height=\"160\" alt=\"\"></p>\n"
				+ "<p>" + escape(item.author) + "<br>" + escape(item.bundle) + "<br>Version " + escape(item.version)
				+ ", " + escape(item.date) + "<br>" + item.size() / 1024 + " KB<br>" + escape(item.price) + "</p>\n<p>"
				+ action(item, user, base) + "</p>\n</body></html>\n";
	}

	/** The buy or download link, with every field the app reads from it. */
	private String action(Catalogue.Item item, Accounts.User user, String base)
	{
		boolean owned = item.tier == 0 || user != null && catalogue.mayDownload(user, item);
		String label = owned ? "Download" : "Buy " + item.price;
		return "<a class=\"action\" data-id=\"" + item.id + "\" data-version=\"" + escape(item.version) + "\" data-label=\""
				+ label + "\" href=\"tc://" + (owned ? "download" : "buy") + "?id=" + item.id
				+ "&amp;tier=" + item.tier + "&amp;version=" + encode(item.version) + "&amp;min_version=" + encode(item.minVersion)
				+ "&amp;name=" + encode(item.title) + "&amp;author=" + encode(item.author)
				+ "&amp;cover=" + encode(base + "/covers/" + item.id + ".png") + "&amp;bundle=" + encode(item.bundle)
				+ "&amp;filesize=" + item.size() + "\">" + escape(label) + "</a>";
	}

	private static String encode(String text)
	{
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
