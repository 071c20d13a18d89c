// Stand-in for a property-list array: iterates over its elements in order.
package com.c.a.b.a.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 extends i implements Iterable<i> {
	private final List<i> elements = new ArrayList<>();

	a_2(NSArray array) {
		for (NSObject value : array.getArray()) {
			elements.add(i.of(value));
		}
	}

	@Override
	public Iterator<i> iterator() {
		return elements.iterator();
	}
}
