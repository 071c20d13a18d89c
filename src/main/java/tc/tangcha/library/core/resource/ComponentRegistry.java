/*
 * A single registry made on first use: init makes a BitmapCache once under the class lock, and
 * getInstance calls init every time, so it never returns null.
 */
package tc.tangcha.library.core.resource;

import tc.tangcha.library.android.bitmap.BitmapCache;

/**
 * Finds the decoder for an image. There is one registry, set up on first use.
 */
public abstract class ComponentRegistry {
	private static ComponentRegistry instance;

	/**
	 * Sets up the registry unless that was done already.
	 */
	public static synchronized void init() {
		if (instance == null) {
			instance = new BitmapCache();
		}
	}

	public static ComponentRegistry getInstance() {
		init();
		return instance;
	}

	/**
	 * The decoder for the image the request points at.
	 */
	public abstract Object resolve(ImageRequest request);
}
