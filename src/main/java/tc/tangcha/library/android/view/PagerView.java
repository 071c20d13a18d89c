/*
 * Shows one page from a bitmap and turns touches into taps, selections and bookmark drags on the
 * page provider. showPage, reloadPage and clearPage queue tasks on one shared worker thread that
 * renders into or frees pageBitmap. onDraw draws the bitmap only once bitmapStale is cleared and
 * paints the theme background otherwise. A press starts at ACTION_DOWN and lasts until the finger
 * moves past the touch slop, a long click uses it up, or the finger lifts.
 */
package tc.tangcha.library.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.style.Color2;
import tc.tangcha.library.text.layout.LineStepper;
import tc.tangcha.model.store.Note;
import tc.tangcha.model.store.ReaderState;
import tc.tangcha.sync.BookPageProvider;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.sync.callbacks.Theme;
import tc.tangcha.util.ScreenUtils;

public final class PagerView extends View implements View.OnLongClickListener {
	
	// single worker thread that renders and recycles page bitmaps
	public static final ExecutorService executor = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory());
	
	private final String tag = getClass().getSimpleName();
	/**
	 * -1 means no page; PageRecycleTask resets it to -1.
	 */
	volatile Integer pageIndex = -1;
	/**
	 * True until a render for the current content finishes; onDraw skips the bitmap meanwhile.
	 */
	volatile Boolean bitmapStale = true;
	/** Counts the reloadPage calls, so a render that one overtakes leaves bitmapStale set. */
	int reloads;
	Bitmap pageBitmap = null;
	private int downX;
	private int downY;
	private volatile boolean pressed;
	private volatile boolean dragging;
	/**
	 * Pending page turn; LongPressTask clears it after running.
	 */
	volatile LongPressTask longPressTask;
	private Color2 backgroundColor = null;
	final PageCache pageCache = PageCache.getInstance();

	public PagerView(Context context) {
		super(context);
		setOnLongClickListener(this);
		backgroundColor = Theme.fromIndex(SyncManager.getAccount().colorProfile.get()).backgroundColor;
	}
	
	public synchronized void refresh() {
		postInvalidate();
	}
	
	/**
	 * The queued task redraws only while bitmapStale is set, as it is after reloadPage or a
	 * recycle.
	 */
	public synchronized void showPage(int index) {
		pageIndex = index;
		PagerView.executor.execute(new PageRenderTask(this));
	}
	
	/**
	 * The flag and counter change before the render is queued, so a render already running leaves
	 * the flag set; a null index renders page 0.
	 */
	public synchronized void reloadPage() {
		bitmapStale = true;
		reloads++;
		showPage(pageIndex == null ? 0 : pageIndex);
	}
	
	public synchronized void clearPage() {
		PagerView.executor.execute(new PageRecycleTask(this));
	}
	
	@Override
	protected int computeVerticalScrollOffset() {
		return 0;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return 0;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return 0;
	}
	
	public synchronized boolean hasPage() {
		return pageIndex != -1;
	}
	
	public synchronized int getPageIndex() {
		return pageIndex;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// From API level 14, low-profile system UI is reapplied on each draw when it is not
		// already set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!ScreenUtils.isMeizu() && getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LOW_PROFILE) {
			    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
		if (getContext() instanceof ActivityHost) {
			ActivityHost activity = (ActivityHost) getContext();
			activity.onPageDrawn();
		} else {
			Log.e(tag, "A surprise: view's context is not a AndroidActivity");
		}
		
		boolean bitmapDrawn = false;
		if (!bitmapStale) {
			canvas.drawBitmap(pageBitmap, 0, 0, null);
			bitmapDrawn = true;

			if (!ReaderState.dragging) {
				// draw the note icon at the top right corner of the current page
				int index = pageIndex;
				LineStepper layout = (LineStepper) AppHolder.instance.pageText;
				
				if (layout != null) {
					Note noteFound = Note.findAt(index);
					
					if (noteFound != null && !noteFound.isDeleted()) {
						// The icon is centred on the right margin line, with its top quarter above
						// the view.
						canvas.drawBitmap(Note.loadIcon(), getWidth() - layout.getRightMargin()
								- (Note.loadIcon().getWidth() / 2), 
							-(Note.loadIcon().getHeight() / 4), null);
					}
				}

			}

		}
			
		// Until a render finishes, the page shows only the theme background.
		if (!bitmapDrawn) {
			canvas.drawColor(Color.rgb(backgroundColor.red, backgroundColor.green, backgroundColor.blue));
		}
		
	}

	@Override
	public boolean onLongClick(View view) {
		BookPageProvider layout = (BookPageProvider) AppHolder.instance.pageText;
		// with an active selection, a long press is handled as a selection tap
		if (!layout.getSelectionHelper().isInactive()) {
			if(pressed) {
				pressed = false;
				return layout.handleSelectionTap(downX, downY, pageIndex);
			}
		}
		// otherwise a long press starts a new selection
		else {
			if (pressed) {
				dragging = true;
				return layout.beginSelection(downX, downY, pageIndex);
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;
		// The base class still tracks the press for long-click detection; its return value is
		// ignored.
		super.onTouchEvent(event);
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		BookPageProvider layout = (BookPageProvider) AppHolder.instance.pageText;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// set pressed flag
			pressed = true;
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// get touch slop (thresholds)
			ViewConfiguration vc = ViewConfiguration.get(getContext());
			int slop = vc.getScaledTouchSlop();
			// decided if there is significant drag
			boolean dragged = !(Math.abs(downX - x) <= slop && Math.abs(downY - y) <= slop);
			// decide if it's bookmark swipe down drag
			boolean swipeDown = Math.abs(downX - x) < slop && y - downY > slop;
			if (dragging) {
				consumed = layout.updateSelectionHandle(x, y, pageIndex);
			} else {
				// The first move past the slop ends the press: a selection tap at the down point
				// is tried, and only if that is unhandled does a downward vertical swipe start a
				// bookmark drag.
				if (pressed && dragged) {
					if (!layout.handleSelectionTap(downX, downY, pageIndex)) {
						if (swipeDown) {
							layout.startBookmarkDrag(downY, pageIndex);
						}
					} 
					pressed = false;
				}
				// continue the drag
				if (!pressed) {
					layout.dragSelection(x, y, pageIndex);
				}
				// drop the pending long press task once no swipe direction applies
				if (longPressTask != null) {
					if (layout.getSwipeDirection(x, pageIndex) == null) {
						this.removeCallbacks(longPressTask);
						longPressTask = null;
					}
				} else {
					// With a selection active and the finger in a swipe direction, one page turn
					// is posted at twice the long-press timeout; a move where getSwipeDirection
					// gives null removes it.
					if (!layout.getSelectionHelper().isInactive()) {
						String direction = layout.getSwipeDirection(x, pageIndex);
						if (direction != null) {
							longPressTask = new LongPressTask(this, direction, x, y);
							this.postDelayed(longPressTask, 2 * ViewConfiguration.getLongPressTimeout());
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// cancel long press task
			if (longPressTask != null) {
				this.removeCallbacks(longPressTask);
				longPressTask = null;
			}
			// if we were dragging handles then stop it
			if (dragging) {
				layout.confirmSelection(x, pageIndex);
				dragging = false;
			} else {
				// A press still live at lift is a plain tap; otherwise any bookmark drag is
				// finished.
				if (pressed) {
					layout.handleTap(x, y, pageIndex);
				} else {
					layout.finishBookmarkDrag(x, pageIndex);
				}
			}
			pressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the gesture over: no page turn of it stays pending and no flag of it
			// carries into the next gesture.
			this.removeCallbacks(longPressTask);
			longPressTask = null;
			dragging = false;
			pressed = false;
			break;
		default:
			break;
		}
		return consumed;
	}
}
