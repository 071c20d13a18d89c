// Stand-in for a property-list dictionary: looks up its entries by key.
package com.c.a.b.a.a;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

public class d extends i {
	private final NSDictionary dictionary;

	d(NSDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/** The array under key, or null when there is none. */
	public a_2 a(String key) {
		NSObject value = dictionary.objectForKey(key);
		return value instanceof NSArray ? new a_2((NSArray) value) : null;
	}

	/** The string under key, or null when there is none. */
	public l b(String key) {
		NSObject value = dictionary.objectForKey(key);
		return value instanceof NSString ? new l(((NSString) value).getContent()) : null;
	}
}
