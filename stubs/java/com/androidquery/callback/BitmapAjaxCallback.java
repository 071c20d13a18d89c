// Stand-in for the view helper library's image callback: decodes a file (or bytes) downsampled to
// about a target size, via com.androidquery.AQuery, and rounds the corners when asked; empties the
// image memory cache.
package com.androidquery.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.androidquery.AQuery;

public final class BitmapAjaxCallback {
	private BitmapAjaxCallback() {
	}

	/**
	 * The image from data, or from the file at path when data is null, downsampled while its width
	 * (longer side when byWidth is false) stays at least target; corners rounded by round pixels
	 * (0: square). Null when it cannot be read.
	 */
	public static Bitmap getResizedImage(String path, byte[] data, int target, boolean byWidth, int round) {
		Bitmap bitmap = AQuery.decode(path, data, target, byWidth);
		if (bitmap == null || round <= 0) {
			return bitmap;
		}
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), round, round, paint);
		return rounded;
	}

	/** Empties the image memory cache. */
	public static void clearCache() {
		AQuery.clearCache();
	}
}
