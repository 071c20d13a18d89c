// Stand-in for an element of a property list. Dictionaries, arrays and strings have their own types
// (d, a_2, l); any other kind of element is a plain i.
package com.c.a.b.a.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

public class i {
	/** The element for a value parsed by dd-plist (null for null). */
	public static i of(NSObject value) {
		if (value instanceof NSDictionary) {
			return new d((NSDictionary) value);
		} else if (value instanceof NSArray) {
			return new a_2((NSArray) value);
		} else if (value instanceof NSString) {
			return new l(((NSString) value).getContent());
		}
		return value == null ? null : new i();
	}
}
