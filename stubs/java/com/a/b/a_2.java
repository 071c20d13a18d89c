// Stand-in for the view helper library's shared loading state: c() resets it (empties the image
// memory cache of com.query.ViewQuery).
package com.a.b;

import com.query.ViewQuery;

public final class a_2 {
	private a_2() {
	}

	public static void c() {
		ViewQuery.clearCache();
	}
}
