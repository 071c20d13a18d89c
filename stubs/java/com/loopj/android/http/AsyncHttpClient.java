// Stand-in for the async HTTP client (android-async-http), through which the app's whole server
// traffic goes. Requests run on a small thread pool with HttpURLConnection; the callbacks of
// AsyncHttpResponseHandler / JsonHttpResponseHandler are delivered on the main looper, also when the
// request was made on a thread without a looper.
//
// Verbs:
//   get(url, Header[], handler)      GET, with the given extra headers (sign-in)
//   get(url, handler)                GET
//   post(url, handler)               POST without parameters (messages, purchase)
//   delete(url, handler)             DELETE (sign-out, device unregister)
//   post(url, params, handler)       POST, params as an urlencoded form, multipart/form-data when a file is present
//   put(url, params, handler)        PUT, the same bodies as POST
// Every request carries the default headers set with addHeader(name, value), and the token set with
// setAuthToken(token) as the query parameter auth_token (left out while the token is null, empty or
// "dummy").
// Callbacks, in order: on a 2xx answer onSuccess(), then onSuccess(JSONObject) or
// onSuccess(JSONArray) when the body is JSON; on a failure onFailure(Throwable, JSONObject) when the
// body is a JSON object, else onFailure(Throwable, String) (body may be null); onFinish() always
// comes last. The handler may be null.
package com.loopj.android.http;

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

public class AsyncHttpClient {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "http-client");
		thread.setDaemon(true);
		return thread;
	});

	private final Map<String, String> headers = new LinkedHashMap<>();
	private volatile String token;

	/** Adds a header sent with every request. */
	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	/** Sets the auth token sent with the following requests. */
	public void setAuthToken(String token) {
		this.token = token;
	}

	/** Forgets the auth token (sign-out); the default headers stay. */
	public void reset() {
		token = null;
	}

	public void get(String url, Header[] extraHeaders, AsyncHttpResponseHandler handler) {
		send("GET", url, extraHeaders, null, handler);
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		send("GET", url, null, null, handler);
	}

	public void post(String url, AsyncHttpResponseHandler handler) {
		send("POST", url, null, new RequestParams(), handler);
	}

	public void delete(String url, AsyncHttpResponseHandler handler) {
		send("DELETE", url, null, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("POST", url, null, params, handler);
	}

	public void put(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send("PUT", url, null, params, handler);
	}

	private void send(String method, String url, Header[] extraHeaders, RequestParams params, AsyncHttpResponseHandler handler) {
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
		final RequestParams params;
		final AsyncHttpResponseHandler handler;

		Request(String method, String url, Map<String, String> headers, RequestParams params, AsyncHttpResponseHandler handler) {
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
				// Callbacks always go to the main looper here, whereas the library's response
				// handler posts them to the looper of the thread that created the handler.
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
