/*
 * Static font registry. getFontMap builds a map from family name to per-style font files from the
 * two bundled XinGothic assets. resolveFontFamily matches a requested family against that map's
 * keys, or else against a generic family. loadTypeface turns one of those files into a Typeface,
 * cached by asset path for the life of the process.
 */
package tc.tangcha.library.android.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.style.FontMapBuilder;

public final class FontManager {
    private static CacheFile[] fontFiles;
    private static Map fontMap;
    private static long lastAccessTime;
    private static Map typefaceCache = new HashMap();


    /**
     * A failed creation returns null and is not cached, so the next call for the same path tries
     * again.
     */
    public static Typeface loadTypeface(Context context, CacheFile file) {
        Typeface tf = (Typeface) typefaceCache.get(file.getPath());
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), file.getPath());
                typefaceCache.put(file.getPath(), tf);
            } catch (Exception e) {
                tf = null;
            }
        }
        return tf;
    }

    public static String resolveFontFamily(String family) {
        // Keys are compared ignoring case, and the key's own spelling is returned; e.g.
        // "xingothic" yields the registered key.
        for (Object it : getFontMap().keySet()) {
            if (((String) it).equalsIgnoreCase(family)) {
                return (String) it;
            }
        }
        // Names not in the map fall back to one of three generic families: serif and droid serif
        // give serif; monospace and droid mono give monospace; sans-serif, sans serif, droid sans
        // and any other name, null included, give sans-serif.
        return "serif".equalsIgnoreCase(family) || "droid serif".equalsIgnoreCase(family) ? "serif" : "sans-serif".equalsIgnoreCase(family) || "sans serif".equalsIgnoreCase(family) || "droid sans".equalsIgnoreCase(family) ? "sans-serif" : "monospace".equalsIgnoreCase(family) || "droid mono".equalsIgnoreCase(family) ? "monospace" : "sans-serif";
    }

    /**
     * The map is built only while fontMap is null, and the same map is returned after that.
     */
    public static Map getFontMap() {
        lastAccessTime = System.currentTimeMillis();
        boolean load = false;
        if (fontMap == null) {
            load = fontMap == null;
            CacheFile[] files = new CacheFile[2];
            files[0] = CacheFile.forAsset("fonts/XinGothic.otf");
            files[1] = CacheFile.forAsset("fonts/XinGothic-Bold.otf");
            if (!Arrays.equals(files, fontFiles)) {
                fontFiles = files;
            } else {
                load = true;
            }
            if (load) {
                fontMap = new FontMapBuilder().build(files);
                // The note popup asks for the same faces under this name.
                fontMap.put("XinGothic-CiticPress", fontMap.get("XinGothic"));
            }
        }
        return fontMap;
    }
}
