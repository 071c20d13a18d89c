// Stand-in for a parsed property list: its root element.
package com.c.a.b.a;

import com.c.a.b.a.a.i;

public final class PList {
	/** The root element, or null. */
	public i a;
}
