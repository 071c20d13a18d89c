// Stand-in for a zoom attacher under its short names; the work is done by ZoomAttacher.
package c.a.a.a;

import android.widget.ImageView;

import photo.view.zoom.gesture.ZoomAttacher;

public class c_2 extends ZoomAttacher {
	public c_2(ImageView imageView) {
		super(imageView);
	}

	/** Sets the single-tap listener. */
	public void a(i listener) {
		setOnTapListener(listener::a);
	}

	/** Detaches from the view. */
	public void a() {
		cleanup();
	}

	/** The current zoom: 1 when not zoomed. */
	public float g() {
		return getScale();
	}
}
