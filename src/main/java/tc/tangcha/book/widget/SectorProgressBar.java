/*
 * Pie-style circular progress indicator drawn behind the image. onDraw first fills a full disc in
 * the background colour. It then overlays a wedge whose angle is proportional to progress/max,
 * starting from the top. ImageView then draws its image on top, and an optional status bitmap is
 * centred last. Touches still reach ImageView's own handling but are always reported as consumed.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SectorProgressBar extends ImageView {

    private int max = 100; // default
    private int progress = 0; // default

    /**
     * Alpha 125 makes both colours partly see-through: a dark tint for the full disc and a light
     * one for the progress wedge.
     */
    private int backgroundColor = Color.argb(125, 0, 0, 0); // default
    private int progressColor = Color.argb(125, 255, 255, 255); // default

    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 starts the sweep at twelve
     * o'clock.
     */
    private int startAngle = -90; // default
    /**
     * Extra pixels kept between each padded edge and the oval.
     */
    private int insetLeft = 1;//default

    private int insetRight = 1;//default
    private int insetTop = 3;//default
    private int insetBottom = 3;

    /**
     * Zero or below means no status image; any positive id is decoded and drawn centred on each
     * draw.
     */
    private int statusDrawableResId = -1;

    public void setStatusDrawableResId(int statusDrawableResId) {
        this.statusDrawableResId = statusDrawableResId;
        invalidate();
    }

    public SectorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();

        // 用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(insetLeft + paddingLeft, insetTop + paddingTop, this.getWidth() - insetRight - paddingRight, this.getHeight() - insetBottom - paddingBottom);
        // 根据进度画圆弧
        paint.setColor(backgroundColor); // 设置圆弧的颜色
        // The oval fills the padded area shrunk by the insets; useCenter true makes each arc a
        // filled wedge.
        canvas.drawArc(oval, startAngle, 360, true, paint);

        // Example: progress 25 of max 100 gives 90 degrees, a quarter wedge from the top; the
        // float result is cut to whole degrees.
        int sweepAngle = (int) (360f * progress / max);
        paint.setColor(progressColor); // 设置圆弧的颜色
        canvas.drawArc(oval, startAngle, sweepAngle, true, paint);

        // The image is drawn after both arcs so it sits above the wedge.
        super.onDraw(canvas);


        // The status bitmap is decoded from resources on every draw.
        if (statusDrawableResId > 0) {
            Bitmap markImg = BitmapFactory.decodeResource(this.getResources(), statusDrawableResId);
            if (markImg != null) {
                int markHeight = markImg.getHeight();
                int markWidth = markImg.getWidth();
                // Centred in the padded area: x = (width + paddingLeft - paddingRight - markWidth)
                // / 2. Example: width 100, paddings 10 and 10 and mark 40 give 30.
                canvas.drawBitmap(markImg, (this.getWidth() + paddingLeft - paddingRight - markWidth) / 2f, (this.getHeight() + paddingTop - paddingBottom - markHeight) / 2f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super keeps ImageView's click and press handling. Returning true keeps the
        // gesture coming here even when the view is not clickable.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Redraws so the wedge shows the new value; max stays 100 in this class, so progress reads as
     * a percentage.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
