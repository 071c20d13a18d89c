/*
 * Static helpers for cover bitmaps, with no state of their own. getCoverPath names a cache file
 * per book, source and variant; createCover draws a text-only cover; saveBitmap stores a bitmap;
 * decodeBitmap, roundCorners, transform and toShortcutIcon load or reshape one.
 */
package tc.tangcha.book.store;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tc.tangcha.util.StoragePaths;

/**
 * Book covers and other bitmaps: where covers are cached, drawing a plain cover for a book that
 * has none, saving, decoding and reshaping bitmaps.
 */
public final class BitmapUtil {

	private static final int COVER_COLOR = Color.rgb(0x8a, 0x6d, 0x4b);

	private BitmapUtil() {
	}

	/**
	 * Path of the cached cover of a book. The variant tells the uses apart (0 the shelf, 1 the
	 * splash, 3 the shortcut picker), since each is drawn at its own size.
	 */
	public static String getCoverPath(long id, String sourceKey, int variant) {
		String dir = StoragePaths.ensureDir(StoragePaths.getCacheDir() + "/covers");
		// Example: id 42, source key s and variant 1 give covers/42_s_1.png under the cache
		// directory; the key goes into the file name as it stands.
		return dir + "/" + id + "_" + sourceKey + "_" + variant + ".png";
	}

	/**
	 * Draws a plain cover of the given size: the title in the upper part, the author (or other
	 * subtitle) below it. The variant does not change the drawing.
	 */
	public static Bitmap createCover(Context context, long id, String title, String subtitle,
			int variant, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(COVER_COLOR);
		// A tenth of the width is kept on each side, so a 300 pixel cover wraps its text in a 240
		// pixel column that starts at 30.
		int margin = width / 10;
		int textWidth = width - 2 * margin;

		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		// Title text is an eighth of the width and never below 8 pixels: a 300 pixel width gives
		// 37 by integer division.
		paint.setTextSize(Math.max(8, width / 8));
		// A null title is laid out as no text, leaving the background and any subtitle.
		StaticLayout titleLayout = new StaticLayout(title != null ? title : "", paint, textWidth,
				Layout.Alignment.ALIGN_CENTER, 1.1f, 0, false);
		// The title starts a quarter of the way down. The layout draws at its own origin, so the
		// canvas is translated to the margin and restored afterwards.
		float y = height / 4f;
		canvas.save();
		canvas.translate(margin, y);
		titleLayout.draw(canvas);
		canvas.restore();

		if (subtitle != null && subtitle.length() > 0) {
			TextPaint small = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			small.setColor(Color.argb(0xcc, 0xff, 0xff, 0xff));
			// A fourteenth of the width and at least 6 pixels: a 300 pixel width gives 21.
			small.setTextSize(Math.max(6, width / 14));
			StaticLayout subLayout = new StaticLayout(subtitle, small, textWidth,
					Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
			canvas.save();
			// The subtitle starts below the title's laid-out height plus a gap of a tenth of the
			// width, so a title that wraps onto more lines pushes it down.
			canvas.translate(margin, y + titleLayout.getHeight() + width / 10f);
			subLayout.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap to path, as JPEG when the name ends in .jpg or .jpeg and as PNG otherwise.
	 * @return true when the file was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// The result of mkdirs is not checked; if the directory is still missing, opening the
		// stream throws and the method returns false.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		String name = path.toLowerCase();
		// The name is lower-cased first, so .JPG and .JPEG also give JPEG.
		boolean jpeg = name.endsWith(".jpg") || name.endsWith(".jpeg");
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 90 affects only JPEG, since PNG is lossless. The return value is compress's
			// own success flag.
			return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gives a cover its shelf look: the corners rounded by radius pixels.
	 */
	public static Bitmap transform(Bitmap bitmap, int radius) {
		return roundCorners(bitmap, radius);
	}

	/**
	 * Decodes an image file, halving its size until it is no larger than the screen.
	 */
	public static Bitmap decodeBitmap(File file, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
		// Example: a 4000 pixel image on a 1920 pixel screen. 4000 and 2000 both exceed the
		// screen, 1000 does not, so the sample is 4. Unreadable bounds leave outWidth at -1, and
		// the loop ends at 1.
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > screen) {
			sample *= 2;
		}
		// New options turn inJustDecodeBounds off again, so the second pass decodes pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Returns a copy of the bitmap with its corners cut round; outside the corners is transparent.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source's pixels
		// only where the mask is opaque.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Fits the bitmap into a square of the launcher's icon size, keeping its proportions.
	 */
	public static Bitmap toShortcutIcon(Context context, Bitmap bitmap) {
		int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
		// The smaller ratio makes the longer side fit. Example: a 200x300 bitmap into a 96 pixel
		// icon gives scale 0.32, so 64x96, centred with 16 pixels on the left and right.
		float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		// At least one pixel each way, so even a very thin bitmap gets a drawable rectangle.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Rect dst = new Rect((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2);
		// A null source rectangle draws the whole bitmap, and the filter flag smooths the scaling.
		canvas.drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return icon;
	}
}
