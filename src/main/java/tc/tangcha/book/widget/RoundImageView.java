/*
 * ImageView that draws its image with rounded corners. onDraw renders the normal image into an
 * offscreen bitmap the size of the padded content area. It then rounds that bitmap's corners with
 * the current radius and copies the result back into the padded area.
 */
package tc.tangcha.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import tc.tangcha.book.store.BitmapUtil;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Corner radius passed to BitmapUtil.roundCorners. setRadius does not invalidate, so a new
	 * value shows on the next redraw.
	 */
	private int radius = 9;

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect dst= new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
		Rect src = new Rect(dst);
		src.offsetTo(0, 0);
		// A content area of zero width or height makes createBitmap throw.
		Bitmap paintBitmap = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		Canvas paintCanvas = new Canvas(paintBitmap);
		// ImageView draws offset by its own padding, so shifting back by that padding puts the
		// image at the bitmap's origin.
		paintCanvas.translate(-getPaddingLeft(), -getPaddingTop());
		super.onDraw(paintCanvas);
		Bitmap paintResult = BitmapUtil.roundCorners(paintBitmap, radius);
		Paint paint = new Paint();
		canvas.drawBitmap(paintResult, src , dst, paint);
	}
}
