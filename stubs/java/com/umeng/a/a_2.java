// Stand-in for a usage-analytics agent. Recording pages and events does nothing here.
// The one read, a(Context, key), returns the online-config value kept on the device (the
// SharedPreferences file "online_config"), or null when none is stored; nothing here writes one.
package com.umeng.a;

import android.content.Context;

public final class a_2 {
	private a_2() {
	}

	/** A screen is paused; not recorded. */
	public static void a(Context context) {
	}

	/** A screen is resumed; not recorded. */
	public static void b(Context context) {
	}

	/** Refreshes the online config; there is no config server, so the stored values stay. */
	public static void c(Context context) {
	}

	/** The online-config value stored on the device for key, or null. */
	public static String a(Context context, String key) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, null);
	}

	/** An event; not recorded. */
	public static void a(Context context, String event, String label) {
	}

	/** The start of a timed event; not recorded. */
	public static void b(Context context, String event, String label) {
	}

	/** The end of a timed event; not recorded. */
	public static void c(Context context, String event, String label) {
	}
}
