package tc.tangcha.book.activity;

import android.view.View;

import tc.tangcha.book.widget.TipPopup;
import tc.tangcha.model.store.Note;

final class DeleteBookmarkListener implements View.OnClickListener {
            final ReadingActivity activity;
            final TipPopup dialog;

            DeleteBookmarkListener(ReadingActivity activity, TipPopup dialog) {
                this.activity = activity;
                this.dialog = dialog;
            }

            @Override
            public final void onClick(View v) {
                // Only an existing note that is not deleted is saved. With a null note the
                // bookmark is still repainted and the popup closed.
                final Note note = Note.findAt(activity.reader.getCurrentPage());
                if (note != null && !note.isDeleted()) {
                    note.setDeleted(true);
                    note.save();
                }
                activity.engine.runAction("repaintBookmark");
                dialog.dismiss();
            }
}
