/*
 * Handles taps in the table of contents list. The first row after the header opens the reading
 * menu: it inflates the menu, registers a MenuCloseRunnable as the host's menuCloser, wires the
 * tap-to-dismiss listener and the slide-in animation, and starts a MenuCoverLoader with the bitmap
 * cache, menu, layout and animation. Other rows close the drawer and then either open the gallery
 * at an image index or run "goToPosition" for a chapter.
 */
package tc.tangcha.book.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.GalleryActivity;
import tc.tangcha.book.adapter.IdNamedItem;
import tc.tangcha.book.adapter.NamedItem;
import tc.tangcha.book.widget.MultiDirectionSlidingDrawer;
import tc.tangcha.library.android.bitmap.BitmapCache;
import tc.tangcha.library.core.resource.ComponentRegistry;

final class TocItemClickListener implements AdapterView.OnItemClickListener {
	final TocRunnable runnable;
	final MultiDirectionSlidingDrawer drawer;

	TocItemClickListener(TocRunnable runnable, MultiDirectionSlidingDrawer drawer) {
		this.runnable = runnable;
		this.drawer = drawer;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count the header as row 0, so one is subtracted: position 1 maps to
		// items[0]. The header gives -1 and the footer gives items.size(), and both are ignored.
		int pos = position - 1;
		if ((pos >= 0) && (pos < this.runnable.action.items.size())) {
			NamedItem item = null;
			if (pos == 0) {
				Context appContext = this.runnable.action.host.getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) appContext.getSystemService("layout_inflater");
				FrameLayout layout = (FrameLayout) runnable.action.host.findViewById(R.id.reading_book_controls);
				View menu = inflater.inflate(R.layout.book_reading_menu, null);
				BitmapCache bitmapCache = (BitmapCache) ComponentRegistry.getInstance();
				// Stored before any tap can arrive, so DismissMenuOnClickListener finds a closer
				// to run.
				this.runnable.action.host.menuCloser = new MenuCloseRunnable(this, appContext, layout, menu);
				menu.setOnClickListener(new DismissMenuOnClickListener(this));
				View bgView = menu.findViewById(R.id.reading_menu_bgView);
				Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.slide_up_in);
				animation.setAnimationListener(new SlideInAnimationListener(this, appContext, bgView));
				new MenuCoverLoader(this, bitmapCache, menu, layout, animation).start();
			} else {
				item = (NamedItem) this.runnable.action.items.get(pos);
				if (item != null) {
					this.drawer.close();
					if (item instanceof IdNamedItem) {
						Intent galleryIntent = new Intent(this.runnable.action.host, GalleryActivity.class);
						int imgIndex = ((IdNamedItem) item).id;
						// The index is the node's place in the book's node list, as set by
						// TocAction.
						galleryIntent.putExtra("GalleryIndex", imgIndex);
						runnable.action.host.startActivity(galleryIntent);
					} else {
						this.runnable.action.owner.runAction("goToPosition", item.position);
					}
				}
			}
		}
	}
}
