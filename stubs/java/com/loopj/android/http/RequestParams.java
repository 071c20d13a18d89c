// Stand-in for the async HTTP client's request parameters: text fields and files, sent by
// AsyncHttpClient as an urlencoded form, or as multipart/form-data when a file is present.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	final Map<String, String> fields = new LinkedHashMap<>();
	final Map<String, File> files = new LinkedHashMap<>();

	/** Adds a text field; a null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			fields.put(key, value);
		}
	}

	/** Adds a file field; the file must exist and be readable. */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}
}
