package tc.tangcha.book.activity;

import android.view.View;

import java.util.List;

import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.model.store.Note;

/**
 * Opens the popup and picks one of three layouts from the notes at the reader's position.
 */
final class ReadingViewVisibilityListener implements View.OnClickListener {

    final ReadingActivity activity;

    final TipPopup popup;

    final View bookView;

    final View contentView;

    final View pagingView;

    final View emptyView;

    ReadingViewVisibilityListener(ReadingActivity activity, TipPopup popup, View bookView, View contentView, View pagingView, View emptyView) {
        this.activity = activity;
        this.popup = popup;
        this.bookView = bookView;
        this.contentView = contentView;
        this.pagingView = pagingView;
        this.emptyView = emptyView;
    }

    @Override
    public final void onClick(View v) {
        popup.showAtAnchor(v);

        Note note = Note.findAt(activity.reader.getCurrentPage());
        // A note here that is not bookmarked shows its content with paging and hides the book
        // view.
        if (note != null && !note.isBookmarked()) {
            bookView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            pagingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            List<Note> notes = Note.getVisibleNotes(activity.engine.currentBook.book.getId());
            // A null note list counts as empty, so only the book and empty views show.
            if (notes == null || notes.size() == 0) {
                bookView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                pagingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // With notes present, the book and content views show without paging.
                bookView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                pagingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
