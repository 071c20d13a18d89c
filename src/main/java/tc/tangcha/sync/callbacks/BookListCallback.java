/*
 * Parses a JSON array of store entries into BookItem objects and passes the full list to the
 * listener.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.sync.api.ApiResponseHandler;

final class BookListCallback extends ApiResponseHandler {
    /**
     * Receives the parsed list; it is called even for an empty array, with an empty list.
     */
    final BookListListener listener;

    BookListCallback(Context context, BookListListener listener) {
        super(context, null);
        this.listener = listener;
    }

    @Override
    public final void onSuccess(JSONArray array) {
        try {
            List<BookItem> items = new ArrayList<BookItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject book = array.getJSONObject(i);

                // Every entry needs id, title, author and price; price stays a string as sent, and
                // a missing key throws a JSONException.
                long bookId = book.getLong("id");
                String title = book.getString("title");
                String authorName = book.getString("author");
                String price = book.getString("price");
                BookItem item = new BookItem(bookId, title, authorName, price);
                items.add(item);
            }
            // The listener gets the list only when every entry parses. Any exception drops the
            // whole list and shows the error message.
            listener.onBooksLoaded(items);
        } catch (Exception e) {
            // The message uses the context held by the base handler, since this class keeps no
            // separate caller context.
            MessageHelper.showError(context.getString(R.string.error));
        }
    }
}
