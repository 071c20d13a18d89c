/*
 * Shows the notes popup anchored to the clicked view and sets the visibility of its four sections
 * from what exists. Note.findAt checks the reader's current page first. Only when there is no live
 * note there does it query Note.getVisibleNotes for the open book. addView and removeView never
 * show together, and emptyView shows only when the book has no visible notes.
 */
package tc.tangcha.book.activity;

import android.view.View;

import java.util.List;

import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.model.store.Note;

/**
 * Opens the popup and picks one of three layouts from the notes at the reader's position.
 */
final class BookmarkPopupClickListener implements View.OnClickListener {

    final ReadingActivity activity;

    final TipPopup popup;

    final View addView;

    final View listView;

    final View removeView;

    final View emptyView;

    BookmarkPopupClickListener(ReadingActivity activity, TipPopup popup, View addView, View listView, View removeView, View emptyView) {
        this.activity = activity;
        this.popup = popup;
        this.addView = addView;
        this.listView = listView;
        this.removeView = removeView;
        this.emptyView = emptyView;
    }

    @Override
    public final void onClick(View v) {
        // The popup is shown before its contents are set, so the visibility changes below apply to
        // a popup that is already open.
        popup.showAtAnchor(v);

        Note note = Note.findAt(activity.reader.getCurrentPage());
        // A note here that is not deleted shows its content with paging and hides the book
        // view.
        if (note != null && !note.isDeleted()) {
            addView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            removeView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // currentBook is read without a check, so a book must be open when no live note is
            // found.
            List<Note> notes = Note.getVisibleNotes(activity.engine.currentBook.book.getId());
            // A null note list counts as empty, so only the book and empty views show.
            if (notes == null || notes.size() == 0) {
                addView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                removeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // With notes present, the book and content views show without paging.
                addView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                removeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
