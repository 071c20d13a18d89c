// One request to the replacement book server: its verb, path and parameters (query, urlencoded or
// multipart form), the caller's credentials, and the ways to answer it.
package tc.tangcha.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A request and its answer. The parameters of the query and of the body are read into one map;
 * a multipart body's file parts are kept as bytes.
 */
final class Call
{
	final HttpExchange exchange;
	final String method;
	final String path;
	final Map<String, String> params = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	/** The groups the route's pattern captured from the path. */
	String[] groups;

	Call(HttpExchange exchange) throws IOException
	{
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		String rawPath = exchange.getRequestURI().getRawPath();
		// The store appends "&auth_token=" even to page URLs without a query: read it as the query.
		int amp = rawPath.indexOf('&');
		if (amp >= 0)
		{
			readForm(rawPath.substring(amp + 1));
			rawPath = rawPath.substring(0, amp);
		}
		path = decode(rawPath.replace("+", "%2B"));
		readForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data"))
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		else if (body.length > 0)
			readForm(new String(body, StandardCharsets.UTF_8));
	}

	String param(String name)
	{
		return params.get(name);
	}

	/** The session token: the auth_token parameter. */
	String token()
	{
		return params.get("auth_token");
	}

	/** The e-mail and password of a Basic authorization, or null. */
	String[] basicAuth()
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? new String[]{pair, ""} : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
	}

	/** The address the caller reached this server under, e.g. http://127.0.0.1:8080. */
	String base()
	{
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	String header(String name)
	{
		return exchange.getRequestHeaders().getFirst(name);
	}

	void json(int status, Object json) throws IOException
	{
		send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	void html(String html) throws IOException
	{
		send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** An answer without a body. */
	void empty(int status) throws IOException
	{
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	void send(int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private void readForm(String form)
	{
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	/** Splits the body at the boundary; a part with a filename goes to files, the others to params. */
	private void readMultipart(byte[] body, String boundary)
	{
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0)
		{
			int start = at + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			if (attribute(headers, "filename") != null)
				files.put(name, data);
			else
				params.put(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attribute(String headers, String name)
	{
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0)
			at = headers.indexOf(";" + name + "=\"");
		if (at < 0)
			return null;
		int start = at + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] part, int from)
	{
		for (int i = from; i <= data.length - part.length; i++)
		{
			int j = 0;
			while (j < part.length && data[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}

	private static String decode(String text)
	{
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
