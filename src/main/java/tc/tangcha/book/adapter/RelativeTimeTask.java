/*
 * The task is executed with the row's RecordViewHolder as its only parameter and remembers the
 * position it was started for. It reads the shared page text from AppHolder and page indexes from
 * the PagerManager singleton. onPostExecute writes the texts back only if the holder still shows
 * that position.
 */
package tc.tangcha.book.adapter;

import android.os.AsyncTask;

import java.util.Date;

import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.app.AppHolder;
import tc.tangcha.library.core.page.PageText;

/**
 * Computes a note's chapter title, relative time and excerpt off the UI thread.
 */
final class RelativeTimeTask extends AsyncTask
{
    final NoteListAdapter adapter;
    private RecordViewHolder holder;
    final int position;

    RelativeTimeTask(NoteListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The holder is kept in a field so onPostExecute can reach it. params must really be a
        // RecordViewHolder array, or the cast fails.
        holder = ((RecordViewHolder[]) params)[0];
        RecordInfo info = new RecordInfo();
        PageText pageText = AppHolder.instance.pageText;
        // With no page text loaded the task returns null, and the row keeps its current texts.
        if (pageText == null) {
            info = null;
        } else {
            info.title = pageText.getChapterTitle(PagerManager.getInstance().findPageIndex(
                    holder.note), false);
            Date date = holder.note.getDate(0);
            long passed = (System.currentTimeMillis() - date.getTime()) / 1000L;
            // Whole seconds elapsed pick the bucket: under 60 gives the just-now text, under 3600
            // whole minutes, under 86400 whole hours, under 2678400 (31 days) whole days,
            // otherwise whole 31-day months. For example, 7500 s gives 2 hours, and a future date
            // gives a negative value, which reads as just now.
            info.timeText = passed < 60L ? "刚刚" : (passed < 3600L ? String
                    .format("%d分钟前", (passed / 60L))
                    : (passed < 86400L ? String.format("%d小时前",
                            (passed / 3600L))
                            : (passed < 2678400L ? String.format("%d天前",
                                    (passed / 86400L)) : String
                                    .format("%d个月前", (passed / 2678400L)))));
            info.summaryText = holder.note.getExcerpt();
        }
        return info;
    }

    protected final void onPostExecute(Object result)
    {
        RecordInfo info = (RecordInfo) result;
        super.onPostExecute(info);
        // Only update if the holder still shows the row this task was started for
        if (info != null && holder.position == position) {
            holder.title.setText(info.title);
            holder.time.setText(info.timeText);
            holder.summary.setText(info.summaryText);
        }
    }
}
