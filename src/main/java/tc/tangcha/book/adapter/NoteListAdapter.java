/*
 * Backs a list of notes for the book open in the reader. The constructor and notifyDataSetChanged
 * both rebuild the notes list from Note.getAllNotes, keeping undeleted notes whose book id matches
 * the reader's current book. getView binds each row through a RecordViewHolder stored as the
 * view's tag and starts a RelativeTimeTask to fill in the row's text. The note passed at
 * construction is the one drawn with the current-item background.
 */
package tc.tangcha.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tc.tangcha.book.R;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.model.store.Note;
import tc.tangcha.sync.ReaderView;

/**
 * Lists the notes of the book open in the reader, excluding deleted notes.
 */
public final class NoteListAdapter extends BaseAdapter
{
    /**
     * Raw List of Note; every element is cast back to Note when it is read.
     */
    List notes;
    /**
     * May be null, in which case no row gets the current-item background.
     */
    Note currentNote;
    Context context;

    public NoteListAdapter(Context context, Note currentNote) {
        this.notes = new ArrayList();
        this.currentNote = currentNote;
        this.context = context;
        // When AppHolder.instance is null the list stays empty; when it is set, it must be a
        // ReaderView.
        ReaderView reader = (ReaderView) AppHolder.instance;
        if (reader != null) {
            // This filter is repeated in notifyDataSetChanged; the two must stay in step.
            Iterator iterator = Note.getAllNotes().iterator();
            while (iterator.hasNext()) {
                Note note = (Note) iterator.next();
                // For example, with the reader on book 7, an undeleted note with book id 7 is
                // added, while a deleted note or a note for book 8 is skipped.
                if (!note.isDeleted() && note.getBookId() == reader.currentBook.book.getId()) {
                    this.notes.add(note);
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return this.notes.size();
    }

    @Override
    public final Object getItem(int position) {
        // No bounds check; an out-of-range position throws.
        return this.notes.get(position);
    }

    @Override
    public final long getItemId(int arg0) {
        // Row ids are not distinct, so callers cannot tell rows apart by id.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated with a null parent, so the layout's root layout params are dropped.
            view = LayoutInflater.from(this.context).inflate(R.layout.chapterlist_item, null);
        }
        // The first row is always marked selected, whatever the current note is.
        if (position == 0) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        // A holder is created once per inflated view and reused when the view is recycled; its
        // note and position are overwritten on every bind.
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        if (recordViewHolder == null) {
            recordViewHolder = new RecordViewHolder();
            recordViewHolder.title = (TextView) view.findViewById(R.id.note_item_title);
            recordViewHolder.time = (TextView) view.findViewById(R.id.note_item_time);
            recordViewHolder.summary = (TextView) view.findViewById(R.id.note_item_summary);
            view.setTag(recordViewHolder);
        }
        recordViewHolder.note = (Note) this.getItem(position);
        recordViewHolder.position = position;
        if (recordViewHolder.note == null) {
            view = null;
        } else {
            // Title, time and summary are filled in asynchronously. Each bind starts a new task.
            new RelativeTimeTask(this, position).execute(new RecordViewHolder[]{recordViewHolder});
            // Only the current note is highlighted, and only if it is not
            // deleted. Other rows lose their background, so recycled views do not keep the
            // highlight.
            if (this.currentNote != null && recordViewHolder.note.matches(this.currentNote) && !this.currentNote.isDeleted()) {
                view.setBackgroundResource(R.drawable.list_item_bg_current);
            } else {
                view.setBackgroundDrawable(null);
            }
        }
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        ReaderView reader = (ReaderView) AppHolder.instance;
        if (reader != null) {
            // The list is cleared only when a reader is present. With no reader the old list
            // stays, but observers are still notified below.
            this.notes.clear();
            Iterator iterator = Note.getAllNotes().iterator();
            while (iterator.hasNext()) {
                Note note = (Note) iterator.next();
                if (!note.isDeleted() && note.getBookId() == reader.currentBook.book.getId()) {
                    this.notes.add(note);
                }
            }
        }
        super.notifyDataSetChanged();
    }
}
