/*
 * Shows the drag image in its own sub-panel window above the shelf, translucent and unscaled. The
 * window's top-left is the touch point minus the registration offset, so the grabbed spot stays
 * under the finger. addToWindow must run before moveTo, since it creates the layout parameters
 * moveTo updates. Removing the view recycles its bitmap, so an instance is shown only once.
 */
package tc.tangcha.book.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A DragView is a local floating View.
 */
public final class DragView extends View {
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Paint paint;
	private int offsetX;
	private int offsetY;
	private Bitmap bitmap;
	private float scale;
	private float baseScale;

	public DragView(Context context, Bitmap bitmap, int registrationX,
			int registrationY, int width, int height) {
		super(context);
		paint = new Paint();
		scale = 0.9f;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		final Matrix matrix = new Matrix();
		baseScale = 1.0f;
		matrix.setScale(baseScale, baseScale);

		this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);

		// The factor is always zero, so the offsets below reduce to the registration point.
		final int offsetX = (int) (width * (1.0f - 1.0f));
		final int offsetY = (int) (height * (1.0f - 1.0f));

		this.offsetX = offsetX / 2 + registrationX;
		this.offsetY = offsetY / 2 + registrationY;

	}

	/**
	 * Removes the view from the window.
	 */
	final void removeFromWindow() {
		windowManager.removeView(this);
	}

	/**
	 * Move the window containing this view.
	 * 
	 * @param touchX
	 *            the x coord the user touched in screen coordinates
	 * @param touchY
	 *            the y coord the user touched in screen coordinates
	 */
	final void moveTo(int touchX, int touchY) {
		// With offset (50, 80), a touch at (400, 600) puts the window at (350, 520).
		layoutParams.x = touchX - offsetX;
		layoutParams.y = touchY - offsetY;
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * Adds the view into the window manager.
	 * 
	 * @param windowToken
	 *            the token of the window to attach to
	 * @param touchX
	 *            the x coord the user touched in screen coordinates
	 * @param touchY
	 *            the y coord the user touched in screen coordinates
	 */
	public final void addToWindow(IBinder windowToken, int touchX, int touchY) {
		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, touchX - offsetX,
				touchY - offsetY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		// Top-left gravity makes x and y absolute screen positions for the window's corner.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.token = windowToken;
		windowParams.setTitle("DragView");
		layoutParams = windowParams;
		windowManager.addView(this, windowParams);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		bitmap.recycle();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// 0x99 is 153 of 255, about 60% opacity.
		paint.setAlpha(0x99);
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sized to the bitmap, so the window wraps exactly the drag image.
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}
	
	public final void setScale(float scale) {
		// Values above 1.0 are held at 1.0; lower values are kept as given.
		if(scale > 1.0f) {
			this.scale=1.0f;
		} else {
			this.scale = scale;
		}
		invalidate();
	}
}
