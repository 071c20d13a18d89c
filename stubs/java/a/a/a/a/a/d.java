// Stand-in for the message banner manager: shows banners on the main thread (from any thread),
// takes each one down after a few seconds, and clears them all on request.
package a.a.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class d {
	private static final long DURATION_MS = 3000;
	private static d instance;

	private final List<a_2> shown = new ArrayList<>();

	public static synchronized d a() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	/** Shows the banner. */
	public void a(final a_2 banner) {
		final Handler main = new Handler(Looper.getMainLooper());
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
	public void b() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (a_2 banner : shown) {
				banner.hide();
			}
			shown.clear();
		});
	}
}
