// The accounts of the replacement book server: users with their sessions, devices, purchases,
// bookmarks and reading progress, kept in memory; uploaded pictures are written to its folder.
package tc.tangcha.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users. Passwords are kept as salted SHA-256 hashes; a sign-in issues a session token, a
 * sign-out withdraws it.
 */
public final class Accounts
{
	/** Devices one account may use at a time. */
	static final int DEVICE_LIMIT = 5;
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	public static final class User
	{
		public final int id;
		public final String email;
		final String salt;
		String passwordHash;
		public String username;
		public String realname;
		/** The uploaded picture, or null. */
		public File avatar;
		/** The registered devices: reference to device name. */
		public final Map<String, String> devices = new LinkedHashMap<>();
		/** The ids of the bought (or, when free, downloaded) items. */
		public final Set<Long> purchases = new LinkedHashSet<>();
		/** The bookmarks per book id, each under its hash key, with the date in download form. */
		public final Map<Long, Map<String, JSONObject>> bookmarks = new HashMap<>();
		/** The reading progress per book id: chapter index and offset in the chapter. */
		public final Map<Long, int[]> progress = new HashMap<>();
		/** The key of the last password reset request, or null. */
		public String resetToken;

		User(int id, String email, String salt)
		{
			this.id = id;
			this.email = email;
			this.salt = salt;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final File folder;
	private static final SecureRandom random = new SecureRandom();

	Accounts(File folder)
	{
		this.folder = folder;
	}

	/** The user with this e-mail address, or null. */
	public synchronized User user(String email)
	{
		return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
	}

	/** The user with this id, or null. */
	public synchronized User user(int id)
	{
		for (User user : users.values())
			if (user.id == id)
				return user;
		return null;
	}

	/**
	 * Creates an account when every field passes.
	 *
	 * @return the errors by field, each a list of messages; empty when the account was made
	 */
	public synchronized JSONObject register(String email, String password, String username, String realname, byte[] avatar)
			throws JSONException, IOException
	{
		JSONObject errors = new JSONObject();
		if (blank(email))
			errors.put("email", new JSONArray().put("can't be blank"));
		else if (!EMAIL.matcher(email.trim()).matches())
			errors.put("email", new JSONArray().put("is invalid"));
		else if (user(email) != null)
			errors.put("email", new JSONArray().put("has already been taken"));
		if (blank(password))
			errors.put("password", new JSONArray().put("can't be blank"));
		else if (password.length() < 6)
			errors.put("password", new JSONArray().put("is too short (minimum is 6 characters)"));
		checkUsername(errors, username, null);
		if (errors.length() == 0)
		{
			User user = new User(users.size() + 1, email.trim().toLowerCase(Locale.ROOT), newToken());
			user.passwordHash = hash(user.salt, password);
			user.username = username.trim();
			user.realname = realname == null ? "" : realname.trim();
			users.put(user.email, user);
			if (avatar != null)
				storeAvatar(user, avatar);
		}
		return errors;
	}

	/** @return the new session token, or null when the address or the password is wrong */
	public synchronized String signIn(String email, String password)
	{
		User user = user(email);
		if (user == null || !user.passwordHash.equals(hash(user.salt, password)))
			return null;
		String token = newToken();
		sessions.put(token, user);
		return token;
	}

	/** The user signed in with this token, or null. */
	public synchronized User session(String token)
	{
		return token == null ? null : sessions.get(token);
	}

	synchronized void signOut(String token)
	{
		sessions.remove(token);
	}

	/**
	 * Changes the fields given (null leaves one as it is).
	 *
	 * @return the errors by field; empty when the change was made
	 */
	synchronized JSONObject update(User user, String username, String realname, byte[] avatar) throws JSONException, IOException
	{
		JSONObject errors = new JSONObject();
		if (username != null)
			checkUsername(errors, username, user);
		if (errors.length() == 0)
		{
			if (username != null)
				user.username = username.trim();
			if (realname != null)
				user.realname = realname.trim();
			if (avatar != null)
				storeAvatar(user, avatar);
		}
		return errors;
	}

	/** Records a reset request; the mail that would carry the key is not sent. @return false for an unknown address */
	synchronized boolean requestReset(String email)
	{
		User user = user(email);
		if (user != null)
			user.resetToken = newToken();
		return user != null;
	}

	/** @return false when the account already uses its number of devices */
	synchronized boolean addDevice(User user, String reference, String name)
	{
		if (!user.devices.containsKey(reference) && user.devices.size() >= DEVICE_LIMIT)
			return false;
		user.devices.put(reference, name);
		return true;
	}

	synchronized void removeDevice(User user, String reference)
	{
		user.devices.remove(reference);
	}

	/**
	 * Keeps the uploaded bookmarks: a mark replaces the stored one with its key unless that one has
	 * the higher counter. The upload's date (e.g. "9 Dec 2026 10:00:00 GMT") is kept in the form the
	 * app reads back ("2026-12-09 10:00:00 UTC").
	 */
	public synchronized void putBookmarks(User user, JSONArray marks) throws JSONException, ParseException
	{
		for (int i = 0; i < marks.length(); i++)
		{
			JSONObject mark = marks.getJSONObject(i);
			String key = mark.getString("hashkey");
			Map<String, JSONObject> book = user.bookmarks.computeIfAbsent(mark.getLong("book_id"), id -> new LinkedHashMap<>());
			JSONObject stored = book.get(key);
			if (stored != null && stored.getInt("counter") > mark.getInt("counter"))
				continue;
			mark.put("date_added", downloadDate(mark.getString("date_added")));
			book.put(key, mark);
		}
	}

	public synchronized JSONArray bookmarks(User user, long bookId)
	{
		JSONArray marks = new JSONArray();
		Map<String, JSONObject> book = user.bookmarks.get(bookId);
		if (book != null)
			for (JSONObject mark : book.values())
				marks.put(mark);
		return marks;
	}

	public synchronized void putProgress(User user, long bookId, int chapter, int offset)
	{
		user.progress.put(bookId, new int[]{chapter, offset});
	}

	synchronized int[] progress(User user, long bookId)
	{
		return user.progress.get(bookId);
	}

	static String downloadDate(String uploaded) throws ParseException
	{
		SimpleDateFormat in = new SimpleDateFormat("d MMM yyyy HH:mm:ss z", Locale.US);
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = in.parse(uploaded);
		return out.format(date);
	}

	private void checkUsername(JSONObject errors, String username, User self) throws JSONException
	{
		if (blank(username))
		{
			errors.put("username", new JSONArray().put("can't be blank"));
			return;
		}
		for (User other : users.values())
			if (other != self && other.username.equalsIgnoreCase(username.trim()))
				errors.put("username", new JSONArray().put("has already been taken"));
	}

	private void storeAvatar(User user, byte[] picture) throws IOException
	{
		folder.mkdirs();
		File file = new File(folder, user.id + ".jpg");
		Files.write(file.toPath(), picture);
		user.avatar = file;
	}

	/** A new random key of 24 hex digits. */
	static String newToken()
	{
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		return token.toString();
	}

	private static String hash(String salt, String password)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
			return new java.math.BigInteger(1, digest).toString(16);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static boolean blank(String text)
	{
		return text == null || text.trim().isEmpty();
	}
}
