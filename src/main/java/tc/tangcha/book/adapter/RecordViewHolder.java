package tc.tangcha.book.adapter;

import android.widget.TextView;

import tc.tangcha.model.store.Note;

/**
 * Row views and the bound note for NoteListAdapter. position lets RelativeTimeTask detect a
 * recycled row.
 */
public final class RecordViewHolder
{
    public Note note;
    public TextView summary;
    public TextView time;
    public TextView title;
    public int position;
}
