// Stand-in for a view helper library (AQuery): selects a view, by id in an activity or directly,
// then sets its text, visibility or click listener, or loads an image into it. Images come from an
// http(s) URL or a local file path, are loaded and downsampled on a small thread pool, kept in a small
// memory cache, and shown on the main thread; a failed load shows the fallback drawable.
// com.androidquery.callback.BitmapAjaxCallback is a thin user of it.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AQuery {
	/** Loaded images by source and width, up to about 4 MB. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "image-loader");
		thread.setDaemon(true);
		return thread;
	});
	/** The image each view waits for (main thread only), so a late image skips a reused view. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

	protected final Context context;
	private final Activity activity;
	protected View view;

	public AQuery(Context context) {
		this.context = context;
		this.activity = null;
	}

	/** The activity's views are looked up at each id(int), so it may be made before setContentView. */
	public AQuery(Activity activity) {
		this.context = activity;
		this.activity = activity;
	}

	/** Selects the view the following calls work on (may be null: they then do nothing). */
	public AQuery id(View view) {
		this.view = view;
		return this;
	}

	/** Selects the activity's view with this id. */
	public AQuery id(int viewId) {
		return id(activity.findViewById(viewId));
	}

	/** Empties the view: no image (a pending load is dropped), or no text. */
	public AQuery clear() {
		if (view instanceof ImageView) {
			PENDING.remove(view);
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof TextView) {
			((TextView) view).setText("");
		}
		return this;
	}

	public AQuery text(CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	/** The text of the view, or null when it shows none. */
	public CharSequence getText() {
		return view instanceof TextView ? ((TextView) view).getText() : null;
	}

	/** View.VISIBLE, INVISIBLE or GONE. */
	private AQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	/** Shows the view. */
	public AQuery visible() {
		return visibility(View.VISIBLE);
	}

	/** Hides the view (gone). */
	public AQuery gone() {
		return visibility(View.GONE);
	}

	public AQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * Loads the image at source (an http(s) URL or a file path) into the selected ImageView,
	 * downsampled to about targetWidth pixels (0 or less: full size). memCache keeps it in memory
	 * for later calls. A null, empty or unreadable source shows fallbackResId (0: nothing).
	 */
	public AQuery image(final String source, boolean memCache, final int targetWidth, final int fallbackResId) {
		if (!(view instanceof ImageView)) {
			return this;
		}
		final ImageView imageView = (ImageView) view;
		final String key = source + "#" + targetWidth;
		Bitmap cached = memCache && source != null ? CACHE.get(key) : null;
		if (source == null || source.isEmpty() || cached != null) {
			PENDING.remove(imageView);
			show(imageView, cached, fallbackResId);
			return this;
		}
		PENDING.put(imageView, key);
		final boolean keep = memCache;
		final Handler main = new Handler(Looper.getMainLooper());
		// No disk cache is kept here, so a URL image that is not in the memory cache is downloaded
		// again on every call, whereas AQuery's image calls can also keep images in a file cache.
		POOL.execute(() -> {
			final Bitmap bitmap = load(source, targetWidth);
			if (bitmap != null && keep) {
				CACHE.put(key, bitmap);
			}
			main.post(() -> {
				if (key.equals(PENDING.get(imageView))) {
					PENDING.remove(imageView);
					show(imageView, bitmap, fallbackResId);
				}
			});
		});
		return this;
	}

	/** Empties the memory cache of images. */
	public static void clearCache() {
		CACHE.evictAll();
	}

	/**
	 * Decodes an image from data, or from the file at path when data is null, halving it while its
	 * width (or its longer side when byWidth is false) stays at least target. Null if unreadable.
	 */
	public static Bitmap decode(String path, byte[] data, int target, boolean byWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, data, options);
		if (options.outWidth <= 0) {
			return null;
		}
		int side = byWidth ? options.outWidth : Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (target > 0 && side / (options.inSampleSize * 2) >= target) {
			options.inSampleSize *= 2;
		}
		return decode(path, data, options);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
				: BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap load(String source, int targetWidth) {
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				return decode(null, download(source), targetWidth, true);
			}
			return new File(source).isFile() ? decode(source, null, targetWidth, true) : null;
		} catch (IOException | OutOfMemoryError e) {
			return null;
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void show(ImageView imageView, Bitmap bitmap, int fallbackResId) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (fallbackResId != 0) {
			imageView.setImageResource(fallbackResId);
		}
	}
}
