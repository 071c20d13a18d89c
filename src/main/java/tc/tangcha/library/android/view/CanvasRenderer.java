/*
 * Draws book pages onto one Android Canvas for the TextPainter layer: one Paint measures and draws
 * text in the font setFont picks, and other paints fill rectangles, backgrounds and images.
 * Character widths are cached per font and dropped on every setFont; CJK, separator and full-width
 * punctuation characters all count as getCjkWidth. Soft hyphens (U+00AD) are left out of both
 * measuring and drawing. The wallpaper bitmap is a static shared by all renderers. Typefaces come
 * from FontManager and are kept per family in a per-renderer array.
 */
package tc.tangcha.library.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tc.tangcha.book.TangchaApplication;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.core.image.ImageScale;
import tc.tangcha.library.core.image.ImageSize;
import tc.tangcha.library.core.paint.TextPainter;
import tc.tangcha.library.core.file.CacheFile;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.click.ChineseTextUtils;
import tc.tangcha.library.android.bitmap.BitmapLoader;
import tc.tangcha.library.text.layout.PageOffset;
import tc.tangcha.library.text.layout.PagePosition;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.sync.ReaderView;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.text.render.FullTextBuilder;
import tc.tangcha.util.ScreenUtils;

public final class CanvasRenderer extends TextPainter {
    public final boolean antiAlias;
    /**
     * Maps a char to its width in pixels under the current font; setFont clears it, so one font's
     * widths never serve another.
     */
    private Map charWidthCache;
    final Canvas canvas;
    public final boolean dither;
    public final boolean fakeBold;
    private final Paint fillPaint;
    private final int height;
    private final Paint markPaint;
    private final Paint textPaint;
    /**
     * Family name to an array of four typefaces indexed by style bits: 0 plain, 1 bold, 2 italic,
     * 3 bold italic.
     */
    private HashMap typefaceMap;
    /**
     * Set by setFont; while true, drawString adds a dotted line under each string it draws.
     */
    private boolean underline;
    /**
     * Label texts this renderer has already drawn; drawLabel skips any text found here, so each
     * label is drawn at most once per renderer.
     */
    private Set drawnTexts;
    public final boolean subpixel;
    public final boolean visible;
    private final Paint underlinePaint;
    private final int width;
    /**
     * Length in pixels of each dash and each gap in the dotted underline: 5 dp converted for the
     * screen.
     */
    private final int dotSpacing;

    /**
     * Static, so every renderer shares it; drawBackground decodes, replaces or recycles it.
     */
    private static Bitmap background = null;
    /** The wallpaper resource that background was decoded from. */
    private static int backgroundRes;

    public CanvasRenderer(Canvas canvas, int width, int height) {
        this.visible = true;
        this.antiAlias = true;
        this.fakeBold = false;
        this.dither = false;
        this.subpixel = true;
        this.textPaint = new Paint();
        this.underlinePaint = new Paint();
        this.fillPaint = new Paint();
        this.markPaint = new Paint();
        this.dotSpacing = ScreenUtils.dpToPx(5);
        this.typefaceMap = new HashMap();
        this.charWidthCache = new HashMap();
        this.drawnTexts = new HashSet();
        
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.textPaint.setLinearText(false);
        this.textPaint.setAntiAlias(true);
        // Clears only the kerning flag.
        this.textPaint.setFlags(this.textPaint.getFlags() & ~Paint.DEV_KERN_TEXT_FLAG);
        this.textPaint.setDither(false);
        this.textPaint.setSubpixelText(true);
        this.textPaint.setLinearText(true);
        this.underlinePaint.setStyle(Paint.Style.STROKE);
        this.markPaint.setColor(Color.rgb(255, 127, 0));
        this.markPaint.setAntiAlias(true);
        this.markPaint.setDither(true);
        this.markPaint.setStrokeWidth(4.0f);
        this.markPaint.setStyle(Paint.Style.STROKE);
        this.markPaint.setPathEffect(new CornerPathEffect(5.0f));
        this.markPaint.setMaskFilter(new EmbossMaskFilter(new float[]{1.0f, 1.0f, 1.0f}, 0.4f, 6.0f, 3.5f));
    }

    /**
     * Sums per-char widths over chars[offset, offset + length), filling charWidthCache on a miss.
     * CJK-class chars take getCjkWidth without measuring, others a one-char measureText, so
     * kerning between neighbours is never counted.
     */
    private float measureWidth(char[] chars, int offset, int length) {
        float total = 0.0f;
        for (int i = offset; i < offset + length; i++) {
            char c = chars[i];
            Float cached = (Float) this.charWidthCache.get(c);
            if (cached == null) {
                if (ChineseTextUtils.isCjkChar(c) || ChineseTextUtils.isSeparator(c) || ChineseTextUtils.isFullWidthPunctuation(c)) {
                    cached = Float.valueOf(getCjkWidth());
                } else {
                    cached = Float.valueOf(this.textPaint.measureText(new String(chars, i, 1)));
                }
                this.charWidthCache.put(c, cached);
            }
            total += cached.floatValue();
        }
        return total;
    }

    @Override
    public final int getCharWidth(char[] chars) {
        // Only chars[0] is measured. Adding 0.5 before the int cast rounds to the nearest pixel:
        // 7.4 gives 7, 7.5 gives 8.
        return (int) (this.textPaint.measureText(new String(chars, 0, 1)) + 0.5f);
    }

    /**
     * One pass notes whether every char is CJK-class and whether any soft hyphen occurs. The
     * soft-hyphen case is tested first and measures a copy without them. An all-CJK run is length
     * times getCjkWidth, e.g. 4 chars at 30 px give 120. Anything else is the rounded sum of
     * per-char widths. An empty range counts as all CJK and returns 0.
     */
    @Override
    public final int getStringWidth(char[] data, int offset, int length) {
        boolean isCjk = true;
        boolean hasSoftHyphen = false;
        for (int i = offset; i < offset + length; i++) {
            char c = data[i];
            if (!ChineseTextUtils.isCjkChar(c) && !ChineseTextUtils.isSeparator(c) && !ChineseTextUtils.isFullWidthPunctuation(c)) {
                isCjk = false;
            }
            if (c == 173) {
                hasSoftHyphen = true;
            }
        }

        if (hasSoftHyphen) {
            // The copy is sized for the full range; count ends at or below length, and only the
            // first count slots are measured.
            char[] filtered = new char[length];
            int count = 0;
            for (int i = offset; i < offset + length; i++) {
                char c = data[i];
                if (c != 173) {
                    filtered[count++] = c;
                }
            }
            return (int) (measureWidth(filtered, 0, count) + 0.5f);
        } else if (isCjk) {
            return getCjkWidth() * length;
        } else {
            return (int) (measureWidth(data, offset, length) + 0.5f);
        }
    }

    @Override
    public final ImageSize getImageSize(BitmapLoader image, ImageSize max, ImageScale scale) {
        return image.getSize(max, scale);
    }


    /**
     * The wallpaper bitmap is static and shared by every renderer. It is decoded once per wallpaper
     * resource and recycled when the style has no wallpaper (-1).
     */
    @Override
    public final void drawBackground() {
        ReaderView bookView = (ReaderView) AppHolder.instance;
        if (bookView != null) {
            int wallpaper = bookView.getStyles().wallpaperRes;
            if (wallpaper != -1) {
                // Decodes again when there is no bitmap yet, when it has been recycled, or when
                // the style has switched to another wallpaper resource.
                if (background == null || background.isRecycled() || backgroundRes != wallpaper) {
                    background = BitmapFactory.decodeResource(TangchaApplication.instance.getResources(), wallpaper);
                    backgroundRes = wallpaper;
                }
            } else if (background != null) {
                if (!background.isRecycled()) {
                    background.recycle();
                }
                background = null;
            }
            if (background != null) {
                Bitmap bm = background;
                int bmWidth = bm.getWidth();
                int bmHeight = bm.getHeight();
                // Tiles the bitmap from the top-left corner in steps of its own size. A 200x200
                // tile on a 480x800 page draws 3 columns by 4 rows, and the page edge cuts off the
                // last column.
                for (int x = 0; x < this.width; x += bmWidth) {
                    for (int y = 0; y < this.height; y += bmHeight) {
                        this.canvas.drawBitmap(bm, x, y, null);
                    }
                }
            } else { // no wallpaper
                // With no wallpaper, the canvas is wiped to transparent and then filled opaque
                // with the theme background color. Resetting fillPaint afterwards means later
                // fills do not inherit that color.
                clearCanvas();
                Color2 color = bookView.getStyles().backgroundColor;
                this.fillPaint.setARGB(255, color.red, color.green, color.blue);
                this.canvas.drawRect(0.0f, 0.0f, this.width, this.height, this.fillPaint);
                this.fillPaint.reset();
            }
        }
    }

    @Override
    public final void drawFootnoteSign(int x, int y, int width) {
        AppContext appContext = (AppContext) AppEnvironment.instance;
        Context context = appContext.context;
        if (context != null) {
            // Profile 1 picks one drawable; profile 0 and every other value pick the other. The
            // chosen bitmap is decoded again on each call.
            int icon = SyncManager.getAccount().colorProfile.get();
            if (icon == 0) {
                icon = 2130837740;
            } else if (icon == 1) {
                icon = 2130837741;
            } else {
                icon = 2130837740;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            if (bitmap != null && !bitmap.isRecycled()) {
                // The icon is centered horizontally within [x, x + width], with its bottom edge on
                // y.
                this.canvas.drawBitmap(bitmap, ((width - bitmap.getWidth()) / 2) + x, y - bitmap.getHeight(), this.fillPaint);
            }
        }
    }

    @Override
    public final void fillRectangle(int startX, int startY, int endX, int endY) {
        // After both swaps, endX/endY hold the smaller and startX/startY the larger coordinate, in
        // whatever order they arrived. The +1 makes both corners inclusive, e.g. (10, 5, 3, 8)
        // fills from (3, 5) to (11, 9).
        if (endX >= startX) {
            int tmp = endX;
            endX = startX;
            startX = tmp;
        }
        if (endY >= startY) {
            int tmp = endY;
            endY = startY;
            startY = tmp;
        }
        this.canvas.drawRect(endX, endY, startX + 1, startY + 1, this.fillPaint);
    }

    /**
     * Draws the whole text of the model that currentBook caches for text, at half the current text
     * size, spread across width and centered on x. Needs AppHolder.instance to be a ReaderView
     * whose currentBook is set. Empty models and texts already drawn are skipped.
     */
    @Override
    public final void drawLabel(int x, int y, int width, String text) {
        ReaderView bookView = (ReaderView) AppHolder.instance;
        TextModel model = bookView.currentBook.getOrCreateCache(text);
        if (model != null && model.getParagraphCount() != 0 && !this.drawnTexts.contains(text)) {
            new StringBuilder().append("draw: ").append(text);
            this.drawnTexts.add(text);

            FullTextBuilder builder = new FullTextBuilder(model);
            // The range runs from the first element of paragraph 0 to the last element of the last
            // paragraph, so the builder yields the full model text.
            builder.setRange(new PagePosition(0, 0, 0), new PagePosition(Math.max(0, model.getParagraphCount() - 1), PageOffset.paragraphAt(model, Math.max(0, model.getParagraphCount() - 1)).getElementCount() - 1, 0));
            String content = builder.getText().trim();
            new StringBuilder().append("draw: ").append(content);

            Paint paint = new Paint(this.textPaint);
            paint.setTextSize(this.textPaint.getTextSize() / 2.0f);
            float textWidth = paint.measureText(content);
            // The spare width is split into content.length() + 3 equal gaps: two before the first
            // char, one between each pair, two after the last. For width 200, textWidth 140 and 7
            // chars: gap 60 / 10 = 6, margins 12 each, total 12 + 140 + 36 + 12 = 200.
            float space = (width - textWidth) / (content.length() + 3);

            // When the text is as wide as width or wider, it is drawn in one call centered on x,
            // with no extra spacing.
            if (space <= 0.0f) {
                this.canvas.drawText(content, x - (textWidth / 2.0f), y, paint);
                return;
            }

            float pos = (x - (width / 2)) + (2.0f * space);
            for (int i = 0; i < content.length(); i++) {
                String s = String.valueOf(content.charAt(i));
                this.canvas.drawText(s, pos, y, paint);
                pos += paint.measureText(s) + space;
            }
        }
    }

    @Override
    public final void drawImage(int x, int y, BitmapLoader image, ImageSize max, ImageScale scale) {
        Bitmap bm = image.decode(max, scale, true);
        if (bm != null && !bm.isRecycled()) {
            // y is the image's bottom edge, so drawing starts at y minus the bitmap height.
            this.canvas.drawBitmap(bm, x, y - bm.getHeight(), this.fillPaint);
        }
    }

    /**
     * Draws the range as given unless it holds a soft hyphen; in that case a copy without soft
     * hyphens is drawn. The underline then spans the width actually drawn plus one pixel,
     * getStringHeight() / 6 below the baseline y.
     */
    @Override
    public final void drawString(int x, int y, char[] chars, int offset, int length) {
        int start = offset;
        boolean hasSoftHyphen = false;
        while (true) {
            if (start >= offset + length) {
                break;
            }
            if (chars[start] == 173) {
                hasSoftHyphen = true;
                break;
            }
            start++;
        }

        char[] buf = new char[length];
        int count = 0;
        if (!hasSoftHyphen) {
            this.canvas.drawText(String.copyValueOf(chars, offset, length), x, y, this.textPaint);
        } else {
            for (int i = offset; i < offset + length; i++) {
                char c = chars[i];
                if (c != 173) {
                    buf[count++] = c;
                }
            }
            this.canvas.drawText(String.copyValueOf(buf, 0, count), x, y, this.textPaint);
        }

        if (this.underline) {
            int w;
            if (!hasSoftHyphen) {
                w = (int) (this.textPaint.measureText(new String(chars, offset, length)) + 1.0f);
            } else {
                w = (int) (this.textPaint.measureText(new String(buf, 0, count)) + 1.0f);
            }

            Paint paint = this.underlinePaint;
            paint.setAntiAlias(true);
            paint.setColor(this.textPaint.getColor());
            // The stroke scales with screen density, e.g. 320 dpi gives a 2.0 px dot.
            paint.setStrokeWidth(ScreenUtils.getDensityDpi() / 160.0f);
            // Pixel i gets a dot when i / dotSpacing is even, so dashes and gaps alternate every
            // dotSpacing pixels, aligned to absolute x. With spacing 10, pixels 0-9 and 20-29 are
            // dotted and 10-19 are not.
            for (int i = x; i <= w + x; i++) {
                if ((i / this.dotSpacing) % 2 == 0) {
                    this.canvas.drawPoint(i, (getStringHeight() / 6) + y, paint);
                }
            }
        }
    }

    /**
     * The family is first mapped to a registered or generic name. Style bits are bold = 1 and
     * italic = 2, so bold italic is 3. On a cache miss: the file for that exact style if
     * FontManager has one; otherwise the family's first available file, also cached under that
     * file's own slot; otherwise Typeface.create. Load errors are swallowed and fall through to
     * Typeface.create.
     */
    @Override
    public final void setFont(String family, int size, boolean bold, boolean italic, boolean underline, boolean strike) {
        family = FontManager.resolveFontFamily(family);
        int style = (bold ? 1 : 0) | (italic ? 2 : 0);
        Typeface[] tfs = (Typeface[]) this.typefaceMap.get(family);
        if (tfs == null) {
            tfs = new Typeface[4];
            this.typefaceMap.put(family, tfs);
        }
        Typeface tf = tfs[style];
        if (tf == null) {
            CacheFile[] files = (CacheFile[]) FontManager.getFontMap().get(family);
            if (files != null) {
                try {
                    if (files[style] != null) {
                        tf = FontManager.loadTypeface(TangchaApplication.instance, files[style]);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            if (files[i] != null) {
                                tf = tfs[i] != null ? tfs[i] : FontManager.loadTypeface(TangchaApplication.instance, files[i]);
                                tfs[i] = tf;
                                break;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }
            if (tf == null) {
                tf = Typeface.create(family, style);
            }
            // The chosen face is stored under the requested style even when it came from another
            // slot, so later calls skip loading.
            tfs[style] = tf;
        }


        this.textPaint.setTypeface(tf);
        this.textPaint.setTextSize(size);
        this.underline = underline;
        this.textPaint.setStrikeThruText(strike);
        // Cleared on every call, including calls that keep the same font, because the cached
        // widths belong to the earlier font settings.
        this.charWidthCache.clear();
    }

    @Override
    public final void setTextColor(Color2 color) {
        // Alpha is always 255 here; setFillColor is the one that takes an opacity.
        this.textPaint.setColor(Color.rgb(color.red, color.green, color.blue));
    }

    @Override
    public final void setFillColor(Color2 color, int opacity) {
        // opacity becomes the alpha byte, 0 transparent to 255 opaque.
        this.fillPaint.setColor(Color.argb(opacity, color.red, color.green, color.blue));
    }


    public final void clearCanvas() {
        this.fillPaint.setAlpha(0);
        // DST_IN multiplies each destination pixel's alpha by the source alpha; with alpha 0,
        // every pixel in the width x height area becomes transparent.
        this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.canvas.drawRect(0.0f, 0.0f, this.width, this.height, this.fillPaint);
        // Reset drops the xfermode and alpha, so later fills paint normally.
        this.fillPaint.reset();
    }


    @Override
    protected final int getDescent() {
        // Like the other font metrics below, the float value is rounded to the nearest int by
        // adding 0.5 and truncating.
        return (int) (this.textPaint.descent() + 0.5f);
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    protected final int getSpaceWidth() {
        return (int) (this.textPaint.measureText(" ", 0, 1) + 0.5f);
    }

    @Override
    protected final int getFontSize() {
        return (int) (this.textPaint.getTextSize() + 0.5f);
    }

    @Override
    public final int getWidth() {
        return this.width;
    }
}
