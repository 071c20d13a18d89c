// Stand-in for the view helper library's image decoder: decodes a file (or bytes) downsampled to
// about a target size, via com.query.ViewQuery, and rounds the corners when asked.
package com.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.query.ViewQuery;

public final class d {
	private d() {
	}

	/**
	 * The image from data, or from the file at path when data is null, downsampled while its width
	 * (longer side when byWidth is false) stays at least target; corners rounded by round pixels
	 * (0: square). Null when it cannot be read.
	 */
	public static Bitmap a(String path, byte[] data, int target, boolean byWidth, int round) {
		Bitmap bitmap = ViewQuery.decode(path, data, target, byWidth);
		if (bitmap == null || round <= 0) {
			return bitmap;
		}
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), round, round, paint);
		return rounded;
	}
}
