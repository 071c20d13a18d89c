/*
 * Computes a display density in dpi from the application's default display and uses it to convert
 * dp values to pixels. Meizu devices use the reported density as is, while other devices are
 * scaled by 1.4 when judged to be tablets. Results live in static fields that are filled on the
 * first call and never reset.
 */
package tc.tangcha.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import tc.tangcha.book.TangchaApplication;

public final class ScreenUtils {
	/**
	 * -1 means the density has not been computed yet; getDensityDpi fills it on its first call.
	 */
	private static int cachedDensityDpi = -1;
	private static int cachedMeizu = -1;

	public static float getDoubleDensity() {
		return 2 * getDensityDpi() / 160f;
	}

	public static int dpToPx(int dp) {
		// Integer math truncates the result: 10 dp at 320 dpi gives 10*320/160 = 20 px.
		return dp * getDensityDpi() / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static int getDensityDpi() {
		if (cachedDensityDpi == -1) {
			final WindowManager wm = (WindowManager) TangchaApplication.instance.getSystemService(Context.WINDOW_SERVICE);
			if (wm == null) {
				throw new RuntimeException("Should not happen");
			}
			final DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			if ("meizu".equalsIgnoreCase(Build.BRAND)) {
				cachedDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
			} else {
				final boolean isTablet;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					isTablet = TangchaApplication.instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
				} else {
					final float width = metrics.widthPixels / metrics.xdpi;
					final float height = metrics.heightPixels / metrics.ydpi;
					// This is the squared diagonal in inches, so the bounds below are 6.5 and 7.5
					// squared.
					final double diagonal = width * width + height * height;
					isTablet = diagonal >= 42.25 && diagonal <= 56.25; // 6.5" - 7.5"
				}
				// For example, a density of 2.0 on a tablet gives (int)(160*2.0*1.4) = 448.
				cachedDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density * (isTablet ? 1.4f : 1));
			}
		}
		if (cachedDensityDpi == -1) {
			throw new RuntimeException("Should not happen");
		}
		return cachedDensityDpi;
	}

	public static boolean isMeizu() {
		if (cachedMeizu == -1) {
			if ("meizu".equalsIgnoreCase(Build.BRAND)) {
				cachedMeizu = 1;
			} else {
				cachedMeizu = 0;
			}
		}
		return cachedMeizu == 1;
	}
}
