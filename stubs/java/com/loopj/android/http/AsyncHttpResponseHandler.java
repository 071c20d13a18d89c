// Stand-in for the async HTTP client's base response handler: a plain callback class whose
// methods all do nothing until a caller overrides them. See AsyncHttpClient for when each one is called.
package com.loopj.android.http;

public class AsyncHttpResponseHandler {

	/** Called on a 2xx answer, before any body callback. */
	public void onSuccess() {
	}

	/** Called last, once per request, after success or failure. */
	public void onFinish() {
	}

	/** Called when the request fails and the body (may be null) is not handed on as JSON. */
	public void onFailure(Throwable error, String body) {
	}

	/** Hands one finished request to the callbacks; runs on the main thread. */
	void deliver(int status, String body, Throwable error) {
		if (error == null && status / 100 == 2) {
			onSuccess();
			onSuccessBody(body);
		} else {
			onFailureBody(error != null ? error : new HttpStatusException(status), body);
		}
		onFinish();
	}

	void onSuccessBody(String body) {
	}

	void onFailureBody(Throwable error, String body) {
		onFailure(error, body);
	}

	/** The failure handed on for a non-2xx answer. */
	static final class HttpStatusException extends java.io.IOException {
		HttpStatusException(int status) {
			super("HTTP status " + status);
		}
	}
}
