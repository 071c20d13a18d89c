/*
 * Runs a drag on the shelf, driven by the touch events of the layout that owns it. On ACTION_DOWN
 * handleInterceptTouch records the touch point and refreshes the display size. When startDrag is
 * called from a long click, the drop targets are registered and a DragView is shown at the same
 * finger offset. Interception then returns true, so later moves reach handleTouchEvent. There the
 * floating image follows the finger, targets get enter, over and exit calls, and on release dropAt
 * passes the target and the half it landed on to the drop listener. endDrag restores the original
 * view, clears the targets and removes the floating image.
 */
package tc.tangcha.book.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import tc.tangcha.book.R;

import java.util.ArrayList;

/**
 * Drives drag and drop on the book shelf: builds a floating copy of the
 * long-pressed cell, moves it with the finger, tells the
 * {@link DropTargetView}s when the drag enters, moves over or leaves them, and
 * reports the drop to the {@link DropListener} the drag started from.
 */

public final class DragController {
	
	public static int STATE_IDLE=0;
	public static int STATE_DRAGGING=1;
	
	/**
	 * Set only by startDrag, after a drag bitmap was built; cleared by endDrag.
	 */
	private boolean dragging;

	/**
	 * The context for this controller.
	 */
	private Context context;

	/**
	 * The floating view that renders the drag image.
	 */
	private DragView dragView;

	/**
	 * The window token used as the parent for the DragView.
	 */
	private IBinder windowToken;

	/**
	 * The view the drag started from.
	 */
	private View draggedView;

	/**
	 * Which view is that DropTargetView that we are hovering over?
	 */
	private DropTargetView lastTarget;

	/**
	 * The x and y offset of the touch point on screen from the UL corner of the
	 * dragged view.
	 */
	private float offsetX;
	private float offsetY;

	/**
	 * Where the drag originated
	 */
	private DropListener dropListener;
	/**
	 * The data associated with the drag
	 */
	private Object dragObject;

	/**
	 * Screen position of the last ACTION_DOWN, clamped; startDrag uses it to keep the grab point
	 * under the finger.
	 */
	private float downX;
	private float downY;
	private DisplayMetrics displayMetrics;
	private InputMethodManager inputMethodManager;
	private Vibrator vibrator;

	/**
	 * Reused for hit testing.
	 */
	private Rect hitRect = new Rect();
	/**
	 * Shared scratch array; startDrag, findTargetAt and dropAt overwrite it, so its contents are
	 * only valid right after the call that filled it.
	 */
	private final int[] screenLocation = new int[2];

	private View dragLayer;
	private ArrayList dropTargets;
	private DragLayerListener dragLayerListener;

	public DragController(Context context) {
		displayMetrics = new DisplayMetrics();
		this.context = context;
		dropTargets = new ArrayList();
		vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	// clamp into [0, range)
	private static int clamp(int x, int range) {
		return x < 0 ? 0 : (x >= range ? range - 1 : x);
	}

	private DropTargetView findTargetAt(int screenX, int screenY,
			int[] recycle) {
		Rect hitRect = this.hitRect;
		ArrayList dropTargets = this.dropTargets;
		// Walks backwards, so when targets overlap the one added last wins.
		for (int i = dropTargets.size() - 1; i >= 0; i--) {
			DropTargetView v = (DropTargetView) dropTargets.get(i);
			v.getHitRect(hitRect);
			v.getLocationOnScreen(recycle);
			// Moves the parent-relative hit rect into screen space. For example, left 100 and top
			// 50 on a view drawn at screen (120, 200) shift the rect by (20, 150).
			hitRect.offset(recycle[0] - v.getLeft(), recycle[1] - v.getTop());

			if (hitRect.contains(screenX, screenY)) {
				// Return the touch coordinates relative to
				// the view being dropped on.
				recycle[0] = screenX - recycle[0];
				// A touch at (150, 250) on that view leaves recycle as (30, 50).
				recycle[1] = screenY - recycle[1];
				return v;
			}
		}
		return null;
	}

	private boolean dropAt(float screenX, float screenY) {
		final int[] touchLoc = screenLocation;
		DropTargetView dropTarget = findTargetAt((int) screenX,
				(int) screenY, touchLoc);

		if (dropTarget == null) {
			return false;
		}

		// The target is told the drag left it before the drop is reported.
		dropTarget.onDragExit();
		
		// The half is judged from the local x: width 120 and x 30 give 30 < 60, so leftHalf is
		// true.
		dropListener.onDrop((View) dropTarget, touchLoc[0]<dropTarget.getWidth()/2);
		return true;

	}

	private void endDrag() {
		if (dragging) {
			dragging = false;

			if (draggedView != null) {
				// The dragged cell is shown again; it is only hidden elsewhere if the listener
				// hides it.
				draggedView.setVisibility(View.VISIBLE);
			}

			if (dragLayerListener != null) {
				// Drop targets are rebuilt on every drag, so the list is emptied here.
				dragLayerListener.clearDropTargets();
			}

			if (dragView != null) {
				dragView.removeFromWindow();
				dragView = null;
			}
		}
	}

	/**
	 * Start dragging a view.
	 */
	public final void startDrag(View v, DropListener dropListener,
			Object dragObject) {
		draggedView = v;
		windowToken = v.getWindowToken();

		// We need to first build a bitmap of the view's content.
		View viewToDraw = v.findViewById(R.id.wrap_widget_id);
		// Snapshots the child with id wrap_widget_id rather than the whole cell, with press and
		// focus states cleared so they are not captured.
		viewToDraw.invalidate();
		viewToDraw.clearFocus();
		viewToDraw.setPressed(false);
		boolean willNotCache = viewToDraw.willNotCacheDrawing();
		viewToDraw.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = viewToDraw.getDrawingCacheBackgroundColor();
		// A transparent cache background keeps the drag image's corners see-through; a cache
		// already built with another color is dropped so it is rebuilt.
		viewToDraw.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			viewToDraw.destroyDrawingCache();
		}

		viewToDraw.buildDrawingCache();

		Bitmap dragBitmap;
		Bitmap bitmap = viewToDraw.getDrawingCache();
        if (bitmap == null) {
            Log.e("DragController", "failed getViewBitmap(" + viewToDraw + ")",
                    new RuntimeException());
            dragBitmap = null;
        } else {
            // Copied before the cache is destroyed, since the cache bitmap is released with it.
            dragBitmap = Bitmap.createBitmap(bitmap);
            viewToDraw.destroyDrawingCache();
    		viewToDraw.setWillNotCacheDrawing(willNotCache);
    		viewToDraw.setDrawingCacheBackgroundColor(color);
        }

		if (dragBitmap == null) {
			// Without a bitmap no drag starts and dragging stays false.
			return;
		}

		final int[] loc = this.screenLocation;
		v.getLocationOnScreen(loc);
		final int screenX = loc[0];
		final int screenY = loc[1];
		final int bmpWidth = dragBitmap.getWidth();
		final int bmpHeight = dragBitmap.getHeight();
		
		if(inputMethodManager==null) {
			inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hides the soft keyboard so it does not cover the shelf during the drag.
		inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
		
		if (dragLayerListener != null) {
			dragLayerListener.registerDropTargets();
		}
		
		// Finger offset from the view's top-left. A down at (300, 500) on a view at (250, 420)
		// gives (50, 80), which keeps that point of the image under the finger.
		final int dragLeft = (int) downX - screenX;
		final int dragTop = (int) downY - screenY;

		offsetX = (downX-screenX);
		offsetY = (downY-screenY);
		dragging = true;
		this.dropListener=dropListener;
		this.dragObject=dragObject;
		dragView = new DragView(context, dragBitmap, dragLeft, dragTop, bmpWidth,
				bmpHeight);
		dragView.addToWindow(windowToken, (int) downX, (int) downY);

		dragBitmap.recycle();
	}

	public final void setDragLayerListener(DragLayerListener layerListener) {
		dragLayerListener = layerListener;
	}

	/**
	 * Add a DropTarget to the list of potential places to receive drop events.
	 */
	public final void addDropTarget(DropTargetView target) {
		dropTargets.add(target);
	}

	/**
	 * Returns true if a drag is currently happening.
	 */
	public final boolean isDragging() {
		return dragging;
	}

	public final boolean dispatchMove(View focused, int direction) {
		return dragLayer != null
				&& dragLayer.dispatchUnhandledMove(focused, direction);
	}

	public final void resetDropTargets() {
		// Replaces the list instead of clearing it, so targets are registered from scratch on the
		// next drag.
		dropTargets = new ArrayList();
	}

	public final boolean handleTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (dragging) {
			final int action = ev.getAction();
			// Clamped coordinates are used for hit testing, while the floating image below follows
			// the raw, unclamped position.
			final int screenX = clamp((int) ev.getRawX(),
					displayMetrics.widthPixels);
			final int screenY = clamp((int) ev.getRawY(),
					displayMetrics.heightPixels);

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Remember where the motion event started
				downX = screenX;
				downY = screenY;
				break;
			case MotionEvent.ACTION_MOVE: {
				dragView.moveTo((int) ev.getRawX(),
						(int) ev.getRawY());

				// Find the target under the touch point
				final int[] coordinates = this.screenLocation;
				DropTargetView target = findTargetAt(screenX,
						screenY, coordinates);

				if (target != null) {
					// Same target: report movement. New target: exit the old one first, then enter
					// the new one. No target: exit the old one.
					if (lastTarget == target) {
						target.onDragOver(coordinates[0]);
					} else {

						if (lastTarget != null) {
							lastTarget.onDragExit();
						}
						target.onDragEnter(coordinates[0]);
					}

				} else {
					if (lastTarget != null) {
						lastTarget.onDragExit();
					}
				}

				lastTarget = target;
				break;
			}
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dropAt(screenX, screenY);
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
			}
			handled = true;
		}

		return handled;
	}

	public final boolean handleInterceptTouch(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);
		}

		final int screenX = clamp((int) ev.getRawX(),
				displayMetrics.widthPixels);
		final int screenY = clamp((int) ev.getRawY(),
				displayMetrics.heightPixels);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Remember location of down touch
			downX = screenX;
			downY = screenY;
			// Forgets the previous hover target so a new drag starts with enter events.
			lastTarget = null;
			break;
		// Here a cancel still drops at the current point, unlike handleTouchEvent, where cancel
		// only ends the drag.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dropAt(screenX, screenY);
			}
			endDrag();
			break;
		}

		// Returning true once a drag is running makes the layout take the rest of the gesture into
		// onTouchEvent.
		return dragging;
	}
}
