/*
 * Processes an update response: for each entry in its items array it builds a BookItem, drops a
 * cached book whose stored source key differs from the entry's version, and starts a download
 * through the download manager and the calling activity. The context given to the base handler
 * must be a BookBaseActivity, since each entry is passed to its downloadBook. onDone runs after
 * the base onFinish.
 */
package tc.tangcha.sync.callbacks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.book.activity.BookBaseActivity;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.DownloadManager;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.api.ApiClient;
import tc.tangcha.sync.api.ApiResponseHandler;

final class BookUpdateCallback extends ApiResponseHandler {

    final Runnable onDone;
    final Context callerContext;

    BookUpdateCallback(Context context, ProgressDialog progressDialog, Runnable onDone,
            Context callerContext) {
        super(context, progressDialog);
        this.onDone = onDone;
        this.callerContext = callerContext;
    }

    @Override
    public final void onSuccess(JSONObject p1) {
        try {
            JSONArray array = p1.getJSONArray("items");

            for (int i = 0; i < array.length(); i++) {
                // A malformed entry only logs and the loop goes on; other exceptions, such as a
                // failed cast of context, reach the outer catch and stop the remaining entries.
                try {
                    JSONObject item = array.getJSONObject(i);

                    int id = item.getInt("id");
                    String title = item.getString("title");
                    String coverUrl = item.getString("cover_url");
                    String author = item.getString("author");
                    String version = item.getString("version");
                    // The scheme check ignores case; a relative path such as covers/a.jpg becomes
                    // baseUrl + "/covers/a.jpg".
                    if (!coverUrl.toLowerCase().startsWith("http://") && !coverUrl.toLowerCase().startsWith("https://")) {
                        coverUrl = ApiClient.baseUrl + "/" + coverUrl;
                    }
                    BookItem actualItem = new BookItem(id, version, "dummy", title, author,
                            coverUrl, "dummy");

                    // here we need to compare values
                    Book cached = Book.getByStoreId(actualItem.id);
                    // A book counts as current only when a cached copy exists and its source key
                    // equals the new version.
                    boolean upToDate = cached != null && cached.getSourceKey().equals(actualItem.version);
                    if (!upToDate && !DownloadManager.getInstance().containsTask(actualItem.id)) {
                        if (cached != null && !cached.getSourceKey().equals(actualItem.version)) {
                            // The stale copy is removed by its created time only while no download
                            // task for this id is queued.
                            BookCache.getInstance().removeBook(cached.getCreatedTime());
                            cached.delete();
                        }
                    }
                    DownloadManager.getInstance().addTask(actualItem);
                    ((BookBaseActivity) context).downloadBook(actualItem);
                } catch (JSONException e) {
                    Log.e("update", e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            MessageHelper.showError(callerContext.getString(R.string.error));
            Log.e("update", e.getMessage(), e);
        }
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        onDone.run();
    }
}
