// Stand-in for the async HTTP client's JSON response handler: parses the answer body with org.json
// and hands it to the object, array or error callback. See a_2 for the order of the calls.
package com.d.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class h extends f {

	/** A 2xx answer whose body is a JSON object. */
	public void a(JSONObject response) {
	}

	/** A 2xx answer whose body is a JSON array. */
	public void a(JSONArray response) {
	}

	/** A failed request whose body is a JSON object (never called with null). */
	public void a(Throwable error, JSONObject response) {
	}

	@Override
	void onSuccessBody(String body) {
		if (body == null || body.trim().isEmpty()) {
			return;
		}
		try {
			Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONObject) {
				a((JSONObject) json);
			} else if (json instanceof JSONArray) {
				a((JSONArray) json);
			} else {
				b(new JSONException("Not a JSON object or array"), body);
			}
		} catch (JSONException e) {
			b(e, body);
		}
	}

	@Override
	void onFailureBody(Throwable error, String body) {
		Object json = null;
		if (body != null) {
			try {
				json = new JSONTokener(body).nextValue();
			} catch (JSONException e) {
				// not JSON: handed on as text below
			}
		}
		if (json instanceof JSONObject) {
			a(error, (JSONObject) json);
		} else {
			b(error, body);
		}
	}
}
