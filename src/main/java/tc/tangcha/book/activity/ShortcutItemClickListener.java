/*
 * Turns a tapped book into a home-screen shortcut result: it builds an intent that opens
 * ReadingActivity for that book, wraps it with the book title and an icon in the shortcut extras,
 * returns it as RESULT_OK and finishes the picker activity.
 */
package tc.tangcha.book.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.ShortcutBookListAdapter;
import tc.tangcha.model.book.Book;

final class ShortcutItemClickListener implements AdapterView.OnItemClickListener {

	final BookShortcutCreatorActivity activity;

	final ShortcutBookListAdapter adapter;

	ShortcutItemClickListener(BookShortcutCreatorActivity activity, ShortcutBookListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View listItem, int position, long id) {
		final Book book = (Book) adapter.getItem(position);

		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(activity, ReadingActivity.class.getName());
		// CLEAR_TOP makes a launch reuse a ReadingActivity already in the task and close any
		// activities above it.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("BookPath", book.getPath());
		// Under these key names, StoreId carries the book's created time and BookVersion carries
		// its source key.
		shortcutIntent.putExtra("StoreId", book.getCreatedTime());
		shortcutIntent.putExtra("BookVersion", book.getSourceKey());

		Intent addIntent = new Intent();
		addIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
		addIntent.putExtra("android.intent.extra.shortcut.NAME", book.getTitle());

		// The icon is sized to the tapped row; a null result falls back to the launcher drawable
		// passed as a resource reference instead of a bitmap.
		Bitmap icon = BookShortcutCreatorActivity.createShortcutIcon(activity, book, listItem.getWidth(), listItem.getHeight());
		if (icon == null) {
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher);

			addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
		} else {
			addIntent.putExtra("android.intent.extra.shortcut.ICON", icon);
		}

		// The result must be set before finish so that the caller receives the shortcut intent.
		activity.setResult(android.app.Activity.RESULT_OK, addIntent);

		activity.finish();
	}

}
