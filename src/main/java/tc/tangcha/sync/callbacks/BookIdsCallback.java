/*
 * Turns a JSON array of store ids into the matching local books and hands them to the listener,
 * then runs onDone once the request finishes.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.model.book.Book;
import tc.tangcha.sync.api.ApiResponseHandler;

final class BookIdsCallback extends ApiResponseHandler {

    final Runnable onDone;
    final BookSelectionListener listener;
    final Context callerContext;

    BookIdsCallback(Context context, Runnable onDone, BookSelectionListener listener,
            Context callerContext) {
        super(context, null);
        this.onDone = onDone;
        this.listener = listener;
        this.callerContext = callerContext;
    }

    @Override
    public final void onSuccess(JSONArray array) {
        try {
            List<Book> books = new ArrayList<Book>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // Ids with no local book are skipped, so the listener may get fewer books than the
                // array holds.
                Book book = Book.getByStoreId(obj.getInt("id"));
                if (book != null) {
                    books.add(book);
                }
            }

            // An empty result, including an empty array, means the listener is never called.
            if (books.size() > 0) {
                listener.onBooksSelected(books);
            }
        } catch (Exception e) {
            // Any parse failure drops the whole batch; onDone still runs from onFinish.
            MessageHelper.showError(callerContext.getString(R.string.error));
        }
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        onDone.run();
    }

}
