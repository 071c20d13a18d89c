// Stand-in for a zoom attacher (PhotoView): adds pinch and double-tap zoom, drag while zoomed, and a
// single-tap listener to an ImageView. The image is fitted to the view and drawn through the view's
// image matrix; getScale() is the zoom over that fit (exactly 1 when not zoomed).
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/** Fits the image into the view. */
	private final Matrix fitMatrix = new Matrix();
	/** The user's zoom and drag, applied after the fit. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private OnViewTapListener onTap;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.min(scale * detector.getScaleFactor(), MAX_SCALE);
				if (target <= 1f) {
					zoomMatrix.reset();
				} else {
					zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				}
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					zoomMatrix.reset();
				} else {
					zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onTap != null) {
					onTap.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}
		});
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		view.addOnLayoutChangeListener(this);
		update();
	}

	/** Fits the (new) image to the view again and drops the zoom. */
	public void update() {
		if (imageView == null) {
			return;
		}
		zoomMatrix.reset();
		fitMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& width() > 0 && height() > 0) {
			fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width(), height()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** The zoom over the fitted image: 1 when not zoomed. */
	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Called on a single tap on the image. */
	public void setOnViewTapListener(OnViewTapListener listener) {
		onTap = listener;
	}

	/** Detaches from the view. */
	public void cleanup() {
		if (imageView != null) {
			imageView.setOnTouchListener(null);
			imageView.removeOnLayoutChangeListener(this);
			imageView = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent parent = v.getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// While zoomed, drags move the image instead of the pager around it.
			parent.requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private int width() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int height() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	/** Keeps the image over the view (centred where it is smaller) and draws it. */
	private void apply() {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.set(fitMatrix);
			drawMatrix.postConcat(zoomMatrix);
			drawMatrix.mapRect(rect);
			zoomMatrix.postTranslate(shift(rect.left, rect.right, width()), shift(rect.top, rect.bottom, height()));
		}
		drawMatrix.set(fitMatrix);
		drawMatrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/** The move that centres [start, end] in [0, size] when it is shorter, else closes any gap at an edge. */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	/** Receives a single tap on the view. */
	public interface OnViewTapListener {
		/** A single tap at (x, y) in the view's coordinates. */
		void onViewTap(View view, float x, float y);
	}
}
