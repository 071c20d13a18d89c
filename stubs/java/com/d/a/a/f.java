// Stand-in for the async HTTP client's base response handler: a plain callback class whose
// methods all do nothing until a caller overrides them. See a_2 for when each one is called.
package com.d.a.a;

public class f {

	/** Called on a 2xx answer, before any body callback. */
	public void a() {
	}

	/** Called last, once per request, after success or failure. */
	public void b() {
	}

	/** Called when the request fails and the body (may be null) is not handed on as JSON. */
	public void b(Throwable error, String body) {
	}

	/** Hands one finished request to the callbacks; runs on the main thread. */
	void deliver(int status, String body, Throwable error) {
		if (error == null && status / 100 == 2) {
			a();
			onSuccessBody(body);
		} else {
			onFailureBody(error != null ? error : new HttpStatusException(status), body);
		}
		b();
	}

	void onSuccessBody(String body) {
	}

	void onFailureBody(Throwable error, String body) {
		b(error, body);
	}

	/** The failure handed on for a non-2xx answer. */
	static final class HttpStatusException extends java.io.IOException {
		HttpStatusException(int status) {
			super("HTTP status " + status);
		}
	}
}
