/*
 * Applies a JSON array of synced bookmarks: each entry's fields and timestamp are parsed, its
 * chapter and offset resolved against the reader's text cache, and the result stored through
 * Note.getOrCreate and saveIfDirty. onDone runs only when every entry was handled without an
 * exception.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.store.ChapterOffset;
import tc.tangcha.model.store.Note;
import tc.tangcha.sync.api.ApiResponseHandler;

final class BookmarkSyncCallback extends ApiResponseHandler {

    final BookReader reader;
    final Context callerContext;
    final Runnable onDone;

    BookmarkSyncCallback(Context context, BookReader reader, Context callerContext, Runnable onDone) {
        super(context, null);
        this.reader = reader;
        this.callerContext = callerContext;
        this.onDone = onDone;
    }

    @Override
    public final void onSuccess(JSONArray array) {

        // One formatter serves all entries; its time zone is reset for each entry before parsing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject bookmarkObject = array.getJSONObject(i);

                int bookId = bookmarkObject.getInt("book_id");
                int chapterIndex = bookmarkObject.getInt("chapter_index");
                int startOffset = bookmarkObject.getInt("start_offset_in_chapter");
                String selectedText = bookmarkObject.getString("selected_text");
                int type = bookmarkObject.getInt("bm_type");
                String chapterTitle = bookmarkObject.getString("chapter_title");
                String dateAdded = bookmarkObject.getString("date_added");
                int counter = bookmarkObject.getInt("counter");
                boolean deleted = bookmarkObject.getBoolean("deleted");
                // the last three characters are the time zone, preceded by a separator
                formatter.setTimeZone(TimeZone.getTimeZone(dateAdded.substring(dateAdded.length() - 3)));
                // For a 23-character value, the zone is characters 20 to 22, character 19 is the
                // dropped separator, and characters 0 to 18 match the 19-character pattern; an
                // unknown zone ID gives GMT in TimeZone.getTimeZone.
                Date addedDate = formatter.parse(dateAdded.substring(0, dateAdded.length() - 4));
                Book book = Book.getByStoreId(bookId);
                ChapterOffset chapterOffset = new ChapterOffset(chapterIndex, startOffset);
                ContentItem position = ChapterOffset.resolve(reader.textCache, chapterOffset);
                // An entry whose chapter and offset do not resolve is logged and skipped without
                // stopping the loop.
                if (position == null) {
                    Log.e("json", "incorrect bookmark");
                    continue;
                }

                // The note is tied to the reader's current text cache id and the resolved
                // position, alongside the raw chapter index and offset.
                Note.getOrCreate(book.getId(), book.getTitle(), selectedText, addedDate, counter,
                        reader.textCache.getId(), position,
                        deleted, type, chapterTitle, chapterIndex, startOffset).saveIfDirty();
            }
        } catch (Exception e) {
            // Any other failure stops the loop: entries already saved stay saved, the error is
            // shown and onDone is not run.
            Log.e("sync", "bookmark error", e);
            MessageHelper.showError(callerContext.getString(R.string.error));
            return;
        }
        onDone.run();
    }

}
