// The catalogue of the replacement book server: the store's items read from its catalogue file,
// each with a book file made by EpubMaker, the orders, and the messages for the users.
package tc.tangcha.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items of the store and what is sold of them. An item's book is written when the catalogue is
 * read; its size is that file's length.
 */
public final class Catalogue
{
	public static final class Item
	{
		public final long id;
		public final String title;
		public final String author;
		public final String version;
		public final String minVersion;
		public final String price;
		/** The price tier; 0 is free. */
		public final int tier;
		public final String bundle;
		/** The release date, yyyy-MM-dd. */
		public final String date;
		public final boolean featured;
		/** The book file. */
		public final File file;
		/** How often the book was handed out. */
		public int downloads;

		Item(JSONObject json, File file) throws JSONException
		{
			id = json.getLong("id");
			title = json.getString("title");
			author = json.getString("author");
			version = json.getString("version");
			minVersion = json.optString("min_version", "1.0");
			price = json.getString("price");
			tier = json.getInt("tier");
			bundle = json.optString("bundle", "");
			date = json.getString("date");
			featured = json.optBoolean("featured");
			this.file = file;
		}

		public int size()
		{
			return (int) file.length();
		}
	}

	/** An order of one item by one user; the item is the user's only when the payment service says it was paid. */
	public static final class Order
	{
		public final String number;
		public final long item;
		public final Accounts.User user;

		Order(String number, long item, Accounts.User user)
		{
			this.number = number;
			this.item = item;
			this.user = user;
		}
	}

	private final Map<Long, Item> items = new LinkedHashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	/** The download keys handed out: key to item id. */
	private final Map<String, Long> tickets = new HashMap<>();
	private final JSONArray messages = new JSONArray();

	/** Reads the catalogue file and writes each item's book into folder. */
	Catalogue(File file, File folder) throws IOException, JSONException
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("items");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject json = list.getJSONObject(i);
			File book = new File(folder, "book" + json.getLong("id") + ".epub");
			EpubMaker.write(book, json.getString("title"), json.getString("author"), json.optString("language", "en"));
			Item item = new Item(json, book);
			items.put(item.id, item);
		}
		// A message's days count from today: it shows from available_days to overdue_days.
		JSONArray list2 = data.getJSONArray("messages");
		LocalDate today = LocalDate.now();
		for (int i = 0; i < list2.length(); i++)
		{
			JSONObject json = list2.getJSONObject(i);
			messages.put(new JSONObject().put("id", json.getInt("id")).put("title", json.getString("title"))
					.put("content", json.getString("content")).put("message_type", json.getString("message_type"))
					.put("available_at", today.plusDays(json.getInt("available_days")).toString())
					.put("overdue_at", today.plusDays(json.getInt("overdue_days")).toString()));
		}
	}

	public synchronized Item item(long id)
	{
		return items.get(id);
	}

	synchronized List<Item> items()
	{
		return new ArrayList<>(items.values());
	}

	synchronized List<Item> featured()
	{
		List<Item> list = new ArrayList<>();
		for (Item item : items.values())
			if (item.featured)
				list.add(item);
		return list;
	}

	/** Newest release first. */
	synchronized List<Item> latest()
	{
		List<Item> list = items();
		list.sort(Comparator.comparing((Item item) -> item.date).reversed());
		return list;
	}

	/** Most downloaded first. */
	synchronized List<Item> top()
	{
		List<Item> list = items();
		list.sort(Comparator.comparingInt((Item item) -> item.downloads).reversed());
		return list;
	}

	/** The items whose title or author holds the words, in any case. */
	synchronized List<Item> search(String words)
	{
		String query = words.trim().toLowerCase(Locale.ROOT);
		List<Item> list = new ArrayList<>();
		for (Item item : items.values())
			if (item.title.toLowerCase(Locale.ROOT).contains(query) || item.author.toLowerCase(Locale.ROOT).contains(query))
				list.add(item);
		return list;
	}

	/** The items of the list whose ids are known, in its order. */
	synchronized List<Item> items(JSONArray ids) throws JSONException
	{
		List<Item> list = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++)
			if (items.containsKey(ids.getLong(i)))
				list.add(items.get(ids.getLong(i)));
		return list;
	}

	/** The items of which the device (id to version) has an older version. */
	synchronized List<Item> newer(JSONObject versions) throws JSONException
	{
		List<Item> list = new ArrayList<>();
		for (Iterator<String> ids = versions.keys(); ids.hasNext(); )
		{
			String id = ids.next();
			Item item = items.get(Long.parseLong(id));
			if (item != null && compareVersions(item.version, versions.getString(id)) > 0)
				list.add(item);
		}
		return list;
	}

	/** A free item, or one the user has bought, may be downloaded. */
	synchronized boolean mayDownload(Accounts.User user, Item item)
	{
		return item.tier == 0 || user.purchases.contains(item.id);
	}

	/** Hands the book to the user: a free one joins the user's books. @return the key the file is fetched with */
	synchronized String handOut(Accounts.User user, Item item)
	{
		user.purchases.add(item.id);
		item.downloads++;
		String key = Accounts.newToken();
		tickets.put(key, item.id);
		return key;
	}

	/** Whether the key was handed out for this item. */
	synchronized boolean ticketFor(String key, long id)
	{
		Long item = key == null ? null : tickets.get(key);
		return item != null && item == id;
	}

	synchronized Order order(Accounts.User user, Item item)
	{
		Order order = new Order(String.format("%d%06d", System.currentTimeMillis(), orders.size() + 1), item.id, user);
		orders.put(order.number, order);
		return order;
	}

	/** The payment service's notice: the order is paid and the item is the user's. @return false for an unknown order */
	synchronized boolean paid(String number)
	{
		Order order = orders.get(number);
		if (order == null)
			return false;
		order.user.purchases.add(order.item);
		return true;
	}

	synchronized JSONArray messages()
	{
		return messages;
	}

	/** The shelf cover inside the item's book. */
	byte[] cover(Item item) throws IOException
	{
		try (ZipFile zip = new ZipFile(item.file))
		{
			return Call.readAll(zip.getInputStream(zip.getEntry("OEBPS/images/cover.png")));
		}
	}

	/** Compares dotted version numbers part by part ("1.10" is after "1.9"); other text compares as text. */
	static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}
}
