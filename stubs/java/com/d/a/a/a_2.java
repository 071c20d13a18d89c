// Stand-in for an async HTTP client, through which the app's whole server traffic goes.
// Requests run on a small thread pool with HttpURLConnection; the callbacks of f / h are delivered
// on the main looper, also when the request was made on a thread without a looper.
//
// Verb mapping (the short method names carry no verb; each is chosen from the meaning of its calls):
//   a(url, Header[], h)   GET, with the given extra headers (sign-in)
//   b(url, h)             GET
//   c(url, h)             GET (profile fetch)
//   d(url, h)             POST without parameters (messages, purchase)
//   a(url, h)             DELETE (sign-out, device unregister)
//   a(url, i, h)          POST, params as an urlencoded form, multipart/form-data when a file is present
//   b(url, i, h)          PUT, the same bodies as POST
// Every request carries the default headers set with a(name, value), and the token set with a(token)
// as the query parameter auth_token (left out while the token is null, empty or "dummy").
// Callbacks, in order: on a 2xx answer f.a(), then h.a(JSONObject) or h.a(JSONArray) when the body
// is JSON; on a failure h.a(Throwable, JSONObject) when the body is a JSON object, else
// f.b(Throwable, String) (body may be null); f.b() always comes last. The handler may be null.
package com.d.a.a;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "http-client");
		thread.setDaemon(true);
		return thread;
	});

	private final Map<String, String> headers = new LinkedHashMap<>();
	private volatile String token;

	/** Adds a header sent with every request. */
	public void a(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	/** Sets the auth token sent with the following requests. */
	public void a(String token) {
		this.token = token;
	}

	/** Forgets the auth token (sign-out); the default headers stay. */
	public void reset() {
		token = null;
	}

	public void a(String url, Header[] extraHeaders, f handler) {
		send("GET", url, extraHeaders, null, handler);
	}

	public void b(String url, f handler) {
		send("GET", url, null, null, handler);
	}

	public void c(String url, f handler) {
		send("GET", url, null, null, handler);
	}

	public void d(String url, f handler) {
		send("POST", url, null, new i(), handler);
	}

	public void a(String url, f handler) {
		send("DELETE", url, null, null, handler);
	}

	public void a(String url, i params, f handler) {
		send("POST", url, null, params, handler);
	}

	public void b(String url, i params, f handler) {
		send("PUT", url, null, params, handler);
	}

	private void send(String method, String url, Header[] extraHeaders, i params, f handler) {
		Map<String, String> requestHeaders;
		synchronized (headers) {
			requestHeaders = new LinkedHashMap<>(headers);
		}
		if (extraHeaders != null) {
			for (Header header : extraHeaders) {
				requestHeaders.put(header.getName(), header.getValue());
			}
		}
		POOL.execute(new Request(method, withToken(url, token), requestHeaders, params, handler));
	}

	static String withToken(String url, String token) {
		if (token == null || token.isEmpty() || "dummy".equals(token)) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? '?' : '&') + "auth_token=" + encode(token);
	}

	/** The URL with each character outside ASCII percent-encoded in UTF-8, as an HTTP client sends it. */
	static String ascii(String url) {
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			ascii.append(b >= 0 ? Character.toString((char) b) : String.format("%%%02X", b & 0xff));
		}
		return ascii.toString();
	}

	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request, run on the pool; its outcome is posted to the main looper. */
	private static final class Request implements Runnable {
		final String method;
		final String url;
		final Map<String, String> headers;
		final i params;
		final f handler;

		Request(String method, String url, Map<String, String> headers, i params, f handler) {
			this.method = method;
			this.url = url;
			this.headers = headers;
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			int status = 0;
			String body = null;
			Throwable error = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(ascii(url)).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod(method);
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				if (params != null) {
					writeBody(connection);
				}
				status = connection.getResponseCode();
				InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				body = in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
				connection.disconnect();
			} catch (IOException | RuntimeException e) {
				error = e;
			}
			if (handler != null) {
				final int finalStatus = status;
				final String finalBody = body;
				final Throwable finalError = error;
				new Handler(Looper.getMainLooper()).post(() -> handler.deliver(finalStatus, finalBody, finalError));
			}
		}

		private void writeBody(HttpURLConnection connection) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params.files.isEmpty()) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> field : params.fields.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
				}
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (Map.Entry<String, String> field : params.fields.entrySet()) {
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
				}
				for (Map.Entry<String, File> file : params.files.entrySet()) {
					writeText(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					out.write(readAll(new FileInputStream(file.getValue())));
					writeText(out, "\r\n");
				}
				writeText(out, "--" + boundary + "--\r\n");
			}
			byte[] bytes = out.toByteArray();
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream stream = connection.getOutputStream()) {
				stream.write(bytes);
			}
		}

		private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}

		private static byte[] readAll(InputStream in) throws IOException {
			try (InputStream stream = in) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = stream.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		}
	}
}
