// Stand-in for a property-list (plist) reader: parses a plist with dd-plist and hands the root
// element to the handler in d.
package com.c.a.b.a;

import com.c.a.b.a.a.i;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

public final class e {
	/** Receives the parsed property list. */
	public b_2 d;

	/**
	 * Reads a property list (XML or binary) from in and closes it.
	 *
	 * @throws IllegalStateException if the content is not a property list
	 */
	public void a(InputStream in) throws IOException {
		NSObject root;
		try (InputStream stream = in) {
			root = PropertyListParser.parse(stream);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Not a property list", e);
		}
		d.plist.a = i.of(root);
	}
}
