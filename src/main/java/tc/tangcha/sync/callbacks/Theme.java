/*
 * Holds an immutable set of reader colours plus a wallpaper drawable id, built only through
 * fromIndex. Index 0 gives a light theme with a background drawable, and index 1 a dark theme with
 * wallpaperRes -1. Any other index returns null.
 */
package tc.tangcha.sync.callbacks;

import tc.tangcha.R;
import tc.tangcha.library.core.style.Color2;

/**
 * Theme colors for reader mode
 */
public final class Theme {
    public final int themeId;
    public final Color2 backgroundColor;
    public final Color2 textColor;
    public final Color2 linkColor;
    /** The link colour, under the name the page provider reads. */
    public final Color2 accentColor;
    public final Color2 highlightColor;
    public final Color2 panelColor;
    public final Color2 borderColor;
    public final Color2 shadowColor;
    public final int wallpaperRes;

    /**
     * The argument order differs from the field order: after id and wallpaper come background,
     * link, panel, border, text, highlight and shadow. In case 0, for example, the black (0,0,0)
     * is the text colour.
     */
    private Theme(int themeId, int wallpaperRes, Color2 backgroundColor, Color2 linkColor, Color2 panelColor, Color2 borderColor, Color2 textColor, Color2 highlightColor, Color2 shadowColor) {
        this.themeId = themeId;
        this.wallpaperRes = wallpaperRes;
        this.backgroundColor = backgroundColor;
        this.linkColor = linkColor;
        this.accentColor = linkColor;
        this.panelColor = panelColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
    }

    public static final Theme fromIndex(int index) {
        Theme theme = null;
        switch (index) {
            case 0: theme = new Theme(0, R.drawable.light_background,
                    new Color2(253,250,232),
                    new Color2(82,131,194),
                    new Color2(255,255,220),
                    new Color2(152,105,63),
                    new Color2(0,0,0),
                    new Color2(60,139,255),
                    new Color2(163,143,125)
                    );
                break;
            case 1: theme = new Theme(1, -1,
                    new Color2(12,12,12),
                    new Color2(51,118,229) ,
                    new Color2(255,255,220),
                    new Color2(255,192,128) ,
                    new Color2(104,105,106),
                    new Color2(12,69,99),
                    new Color2(60,60,62)
                    );
                break;
            // Unknown indexes fall through with theme still null, so callers get null.
            default:
        }
        return theme;
    }
}
