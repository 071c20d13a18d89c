// Stand-in for the async HTTP client's JSON response handler: parses the answer body with org.json
// and hands it to the object, array or error callback. See AsyncHttpClient for the order of the calls.
package com.loopj.android.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	/** A 2xx answer whose body is a JSON object. */
	public void onSuccess(JSONObject response) {
	}

	/** A 2xx answer whose body is a JSON array. */
	public void onSuccess(JSONArray response) {
	}

	/** A failed request whose body is a JSON object (never called with null). */
	public void onFailure(Throwable error, JSONObject response) {
	}

	@Override
	void onSuccessBody(String body) {
		if (body == null || body.trim().isEmpty()) {
			return;
		}
		try {
			Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONObject) {
				onSuccess((JSONObject) json);
			} else if (json instanceof JSONArray) {
				onSuccess((JSONArray) json);
			} else {
				onFailure(new JSONException("Not a JSON object or array"), body);
			}
		} catch (JSONException e) {
			onFailure(e, body);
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
			onFailure(error, (JSONObject) json);
		} else {
			onFailure(error, body);
		}
	}
}
