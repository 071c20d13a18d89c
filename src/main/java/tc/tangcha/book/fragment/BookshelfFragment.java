/*
 * Shows the user's books and in-progress downloads in a grid. Taps, delete requests and edit-mode
 * toggles go to the BookListAdapter built in onCreateView. The fragment registers with the
 * DownloadService while resumed and in onServiceConnected, and the service's onFinished callback
 * refreshes the grid. startDownload and cancelDownload act on the service's downloader by book id.
 * The delete dialogs hand off to helper listeners that hold this fragment and use its adapter
 * field directly. The first visible grid position is saved to preferences in onDestroy and
 * restored in onStart.
 */
package tc.tangcha.book.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import tc.tangcha.book.R;
import tc.tangcha.book.activity.DownloadServiceListener;
import tc.tangcha.book.activity.ReadingActivity;
import tc.tangcha.book.adapter.BookListAdapter;
import tc.tangcha.book.download.DownloadNotifier;
import tc.tangcha.book.service.DownloadCallback;
import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.download.DownloadManager;
import tc.tangcha.library.android.download.DownloadTask;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadStatus;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.callbacks.SyncManager;
import tc.tangcha.book.widget.drag.DragLayer;
import tc.tangcha.book.widget.drag.GridItemClickListener;

public final class BookshelfFragment extends BaseFragment implements
		DownloadServiceListener, DownloadCallback, GridItemClickListener {

	BookListAdapter adapter;

	GridView gridView;
	
	/**
	 * The edit item toggles edit mode and swaps the icon between done and edit. Selecting any
	 * other item ends edit mode if it was on.
	 */
	@Override
	public synchronized void onPageSelected(int itemId) {
		switch (itemId) {
		case R.id.menu_edit:
			if (adapter.isEditMode()) {
				adapter.disableEditMode();
				showMenuItem(R.drawable.actions_edit);
			} else {
				adapter.enableEditMode();
				showMenuItem(R.drawable.actions_done);
			}
			break;

		default:
			if (adapter.isEditMode()) {
				adapter.disableEditMode();
				showMenuItem(R.drawable.actions_edit);
			}
			break;
		}
	}

	/**
	 * The positive action depends on the item type. A Book is shrunk and then deleted, and a
	 * BookItem download is cancelled and removed. Any other item type shows no dialog.
	 */
	@Override
	public void onTagClick(int index, final View view) {
		Object item = adapter.getItem(index);
		final DialogInterface.OnClickListener onClick;
		String bookTitle = null;
		if (item instanceof Book) {
			Book book = (Book) item;
			bookTitle = book.getTitle();
			onClick = new DeleteAnimationClickListener(this, book, view);
		} else if (item instanceof BookItem) {
			BookItem downloadItem = (BookItem) item;
			bookTitle = downloadItem.title;
			onClick = new DeleteDownloadClickListener(this, downloadItem);
		} else {
			onClick = null;
		}
		if (onClick != null) {
			AlertDialog.Builder delete = new AlertDialog.Builder(getActivity());
			// alert_delete_book is a format string that takes the book title as its argument.
			delete.setMessage(String.format(getString(R.string.alert_delete_book), bookTitle));
			delete.setPositiveButton(R.string.action_delete, onClick)
				.setNegativeButton(R.string.action_cancel, new DismissClickListener(this));
			delete.create().show();
		}
	}

	@Override
	public void onServiceConnected(DownloadService service) {
		if (service != null) {
			service.addListener(this);
		}
	}

	/**
	 * Pauses the task and drops it from the downloader, but leaves the file and the model entry in
	 * place. DeleteDownloadClickListener, by contrast, also deletes the file.
	 */
	public final void cancelDownload(BookItem book) {
		DownloadService service = activity.getDownloadService();
		if (service != null) {
			DownloadTask task = service.getDownloader().getTask(book.id);
			if (task != null) {
				task.pause();
				service.getDownloader().remove(book.id);
			}
		}
	}

	@Override
	public final boolean isFinished() {
		boolean finished = true;
		if (adapter.isEditMode()) {
			adapter.disableEditMode();
			showMenuItem(R.drawable.actions_edit);
		} else {
			finished = super.isFinished(); 
		}
		return finished;
	}

	/**
	 * An existing task in state 0 makes this a no-op. A task in any other state is removed first.
	 * The book is then marked PENDING and handed to SyncManager, with StopStatusRunnable to set it
	 * to STOPPED.
	 */
	public final void startDownload(BookItem book) {
		DownloadService service = activity.getDownloadService();
		if (service != null) {
			DownloadManager manager = service.getDownloader();
			DownloadTask task = manager.getTask(book.id);
			if (task != null) {
				if (task.getState() == 0) {
					return;
				}
				manager.remove(book.id);
			}
			DownloadNotifier callback = new DownloadNotifier(service);
			// This is fully qualified because the downloader's DownloadManager is imported under
			// the same simple name.
			tc.tangcha.model.book.DownloadManager.applyStatus(book,
					DownloadStatus.PENDING);
			SyncManager.downloadItemWith(service, book, callback, new StopStatusRunnable(this, book));
		}
	}

	@Override
	public void onFinished() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(int position) {
		// Taps are ignored in edit mode and when the adapter is empty.
		if (adapter.isEditMode() || adapter.isEmpty()) {
			return;
		}
		Object item = adapter.getItem(position);
		if (item instanceof Book) {
			Book book = (Book) item;
			Intent intent = new Intent(getActivity(), ReadingActivity.class);
			intent.putExtra("BookPath", book.getPath());
			// The book's created time serves as its store id, as it does in
			// DeleteAnimationListener and UpdateCountCallback.
			intent.putExtra("StoreId", book.getCreatedTime());
			intent.putExtra("BookVersion", book.getSourceKey());
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			// The reading screen is not started here. IntentAnimationListener starts it once this
			// zoom animation ends.
			Animation scaleUp = AnimationUtils
					.loadAnimation(getActivity(), R.anim.book_zoom_in);
			scaleUp.setAnimationListener(new IntentAnimationListener(this,
					intent));
			View view = findView(R.id.empty_shelves);
			view.startAnimation(scaleUp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new adapter is built with each view, and onDestroyView detaches it from the model
		// observables.
		View view = inflater.inflate(R.layout.fragment_bookshelves, null);
		gridView = (GridView) view.findViewById(R.id.book_grid);
		DragLayer dragLayer = (DragLayer) view.findViewById(R.id.dragLayer);
		adapter = new BookListAdapter(this, dragLayer);
		gridView.setAdapter(adapter);
		dragLayer.setOnGridItemClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter made in onCreateView stops observing the models, which outlive this view.
		BookCache.getInstance().deleteObserver(adapter);
		tc.tangcha.model.book.DownloadManager.getInstance().deleteObserver(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The first visible position written here is read back in onStart, and a non-zero value
		// scrolls the grid there.
		adapter.saveCache();
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("position", gridView.getFirstVisiblePosition());
		editor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadService service = activity.getDownloadService();
		if (service != null) {
			// Mirrors the registration in onResume.
			service.removeListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the shelf only the edit item is clickable.
		setMenuItems(new int[] { R.id.menu_edit });
		hideMenuItems(R.id.menu_search, R.id.menu_store, R.id.menu_settings);
		DownloadService service = activity.getDownloadService();
		if (service != null) {
			service.addListener(this);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		// Each start sets a new count listener bound to this view's switcher.
		ViewSwitcher viewSwitcher = (ViewSwitcher) findView(R.id.view_switcher);
		adapter.setCountListener(new BookCountListener(this, viewSwitcher));
		adapter.notifyDataSetChanged();
		SharedPreferences prefs = getPrefs();
		int position = prefs.getInt("position", 0);
		// Zero is the default, so no scroll is needed for it.
		if (position != 0) {
			gridView.setSelection(position);
		}
		// Clears the zoom started in onItemClick, so the shelf does not stay scaled after
		// returning.
		findView(R.id.empty_shelves).clearAnimation();
		super.onStart();
	}

}
