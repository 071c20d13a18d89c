// Stand-in for a property-list string element.
package com.c.a.b.a.a;

public class l extends i {
	private final String value;

	l(String value) {
		this.value = value;
	}

	/** The string. */
	public String b() {
		return value;
	}
}
