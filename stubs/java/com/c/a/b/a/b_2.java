// Stand-in for the property-list reader's handler: holds the list the reader e parsed.
package com.c.a.b.a;

public final class b_2 {
	final PList plist = new PList();

	/** The parsed property list (its root is null until e has read one). */
	public PList a() {
		return plist;
	}
}
