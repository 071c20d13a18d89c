/*
 * Shows the bookmarks of the open book in a list and lets the user delete one through a long-press
 * context menu. The list adapter is seeded with the note found at the reader's current page, and
 * row clicks go to BookmarkItemClickListener. Deleting flags the row's note as deleted, saves it,
 * refreshes the list and asks the reader, reached through AppHolder.instance, to repaint the
 * bookmark. Both menu methods do nothing without a reader. Toolbar back and the back button leave
 * with the same slide transition.
 */
package tc.tangcha.book.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import tc.tangcha.book.R;
import tc.tangcha.book.adapter.NoteListAdapter;
import tc.tangcha.book.adapter.RecordViewHolder;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.core.page.PageText;
import tc.tangcha.model.store.Note;
import tc.tangcha.sync.ReaderView;

public class BookmarksActivity extends BookBaseActivity {
    @Override
    public final void dispatchClick(int id) {
        // Toolbar back finishes with the slide animation, and the id is still passed on to the
        // base class afterwards.
        if (id == R.id.toolbar_back) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.present);
        }
        super.dispatchClick(id);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.present);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id 0 is the delete entry that onCreateContextMenu adds.
        if (item.getItemId() == 0) {
            ReaderView reader = (ReaderView) AppHolder.instance;
            if (reader == null) {
                return false;
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Each row carries a RecordViewHolder tag; the list is refreshed and repaintBookmark
            // is sent even when the row has no note.
            RecordViewHolder holder = (RecordViewHolder) info.targetView.getTag();
            if (holder.note != null) {
                // A soft delete: the note is flagged and saved rather than removed.
                holder.note.setDeleted(true);
                holder.note.save();
            }
            ListView listView = (ListView) info.targetView.getParent();
            BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
            // Rows already on screen are redrawn as well as the adapter being notified.
            listView.invalidateViews();
            // Passes the changed note so the reader can redraw that bookmark.
            reader.runAction("repaintBookmark", holder.note);
        }

        return super.onContextItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content is set before super.onCreate, the same order the other BookBaseActivity
        // subclasses here use.
        setContentView(R.layout.activity_bookmark);
        super.onCreate(savedInstanceState);

        // Forces full screen by setting FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN,
        // which would otherwise override it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setTitle(R.string.bookmarkBody);
        setToolbarVisible(true);
        ListView listView = (ListView) findViewById(R.id.listview);
        // The over-scroll effect is turned off only on Ice Cream Sandwich and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The note at the reader's current page is handed to the adapter.
        Note note = Note.findAt(AppEnvironment.instance.getCurrentPage());
        NoteListAdapter adapter = new NoteListAdapter(this, note);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new BookmarkItemClickListener(this));

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No menu is built without a reader, a note on the row, or page text. The header shows
        // the formatted title of the bookmarked page.
        ReaderView reader = (ReaderView) AppHolder.instance;
        if (reader == null) {
            return;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RecordViewHolder holder = (RecordViewHolder) info.targetView.getTag();
        if (holder.note != null) {
            PageText pageText = reader.pageText;
            if (pageText == null) {
                return;
            }
            // findPageIndex maps the note to its page index, and the chapter title for that page
            // becomes the header.
            menu.setHeaderTitle(pageText.getChapterTitle(PagerManager.getInstance().findPageIndex(holder.note), false));
            menu.add(0, 0, 0, R.string.deleteBookmark);
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }
}
