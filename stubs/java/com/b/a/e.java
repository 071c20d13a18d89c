// Stand-in for the builder of a thread-safe map that drops its least recently used entries beyond a
// set capacity; hands on to ConcurrentLinkedHashMap (concurrentlinkedhashmap-lru).
package com.b.a;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Map;

public final class e {
	private final ConcurrentLinkedHashMap.Builder<Object, Object> builder = new ConcurrentLinkedHashMap.Builder<>();

	/** The most entries the map keeps. */
	public e a(int maximumCapacity) {
		builder.maximumWeightedCapacity(maximumCapacity);
		return this;
	}

	/** Builds the map. */
	public Map<Object, Object> a() {
		return builder.build();
	}
}
