// Stand-in for the message banner manager: shows banners on the main thread (from any thread),
// takes each one down after a few seconds, and clears them all on request.
package de.keyboardsurfer.android.widget.crouton;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Manager {
	private static final long DURATION_MS = 3000;
	private static Manager instance;

	private final List<Crouton> shown = new ArrayList<>();

	public static synchronized Manager getInstance() {
		if (instance == null) {
			instance = new Manager();
		}
		return instance;
	}

	/** Shows the banner. */
	public void add(final Crouton banner) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Banners show at once and may overlap. The library's Manager queues them and shows one at
		// a time.
		main.post(() -> {
			shown.add(banner);
			banner.show();
			main.postDelayed(() -> {
				if (shown.remove(banner)) {
					banner.hide();
				}
			}, DURATION_MS);
		});
	}

	/** Takes down every banner. */
	public void clearCroutonQueue() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Crouton banner : shown) {
				banner.hide();
			}
			shown.clear();
		});
	}
}
