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
 * Lists the notes of the book open in the reader, excluding bookmarked notes.
 */
public final class ChapterAdapter extends BaseAdapter
{
    List chapters;
    Note currentChapter;
    Context context;

    public ChapterAdapter(Context context, Note currentChapter) {
        this.chapters = new ArrayList();
        this.currentChapter = currentChapter;
        this.context = context;
        // When AppHolder.instance is null the list stays empty; when it is set, it must be a
        // ReaderView.
        ReaderView aBaseReader = (ReaderView) AppHolder.instance;
        if (aBaseReader != null) {
            // This filter is repeated in notifyDataSetChanged; the two must stay in step.
            Iterator iterator = Note.getAllNotes().iterator();
            while (iterator.hasNext()) {
                Note note = (Note) iterator.next();
                if (!note.isBookmarked() && note.getBookId() == aBaseReader.currentBook.book.getId()) {
                    this.chapters.add(note);
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return this.chapters.size();
    }

    @Override
    public final Object getItem(int position) {
        // No bounds check; an out-of-range position throws.
        return this.chapters.get(position);
    }

    @Override
    public final long getItemId(int arg0) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.chapterlist_item, null);
        }
        // The first row is always marked selected, whatever the current chapter is.
        if (position == 0) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        RecordViewHolder recordViewHolder = (RecordViewHolder) view.getTag();
        if (recordViewHolder == null) {
            recordViewHolder = new RecordViewHolder();
            recordViewHolder.title = (TextView) view.findViewById(R.id.note_item_title);
            recordViewHolder.time = (TextView) view.findViewById(R.id.note_item_time);
            recordViewHolder.summary = (TextView) view.findViewById(R.id.note_item_summary);
            view.setTag(recordViewHolder);
        }
        recordViewHolder.chapter = (Note) this.getItem(position);
        recordViewHolder.position = position;
        if (recordViewHolder.chapter == null) {
            view = null;
        } else {
            // Title, time and summary are filled in asynchronously. Each bind starts a new task.
            new RelativeTimeTask(this, position).execute(new RecordViewHolder[]{recordViewHolder});
            // Only the current chapter is highlighted, and only if the current note is not
            // bookmarked. Other rows lose their background, so recycled views do not keep the
            // highlight.
            if (this.currentChapter != null && recordViewHolder.chapter.matches(this.currentChapter) && !this.currentChapter.isBookmarked()) {
                view.setBackgroundResource(R.drawable.list_item_bg_current);
            } else {
                view.setBackgroundDrawable(null);
            }
        }
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        ReaderView aBaseReader = (ReaderView) AppHolder.instance;
        if (aBaseReader != null) {
            this.chapters.clear();
            Iterator iterator = Note.getAllNotes().iterator();
            while (iterator.hasNext()) {
                Note note = (Note) iterator.next();
                if (!note.isBookmarked() && note.getBookId() == aBaseReader.currentBook.book.getId()) {
                    this.chapters.add(note);
                }
            }
        }
        super.notifyDataSetChanged();
    }
}
