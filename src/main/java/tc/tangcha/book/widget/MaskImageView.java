/*
 * An ImageView that, while pressed, draws a translucent black rounded rectangle over its padded
 * content area after the image itself is drawn.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImageView extends ImageView {

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Paint maskPaint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			// Alpha 80 out of 255 keeps the image visible under the mask. The rectangle stops at
			// the padding, so only the image area is darkened, and its corners use a 3 px radius.
			maskPaint.setColor(Color.argb(80, 0, 0, 0));
			RectF rect = new RectF(this.getPaddingLeft(),
					this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight()
					- this.getPaddingBottom());
			canvas.drawRoundRect(rect, 3f, 3f, maskPaint);
		}
	}

}
