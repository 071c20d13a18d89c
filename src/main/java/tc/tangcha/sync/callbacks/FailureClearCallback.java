/*
 * On a failure whose JSON body has status "failure", deletes every cached book except created time
 * 1, signs the user out through SyncManager and then runs the base failure handling.
 */
package tc.tangcha.sync.callbacks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.model.book.Book;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.sync.api.ApiResponseHandler;

final class FailureClearCallback extends ApiResponseHandler {
	final Context callerContext;

	FailureClearCallback(Context context, Context callerContext) {
		super(context, null);
		this.callerContext = callerContext;
	}

	@Override
	public final void onFailure(Throwable p1, JSONObject p2) {
		try {
			// Any other failure, a null body or a body without status is ignored, and the base
			// handler is not called.
			if (p2 != null && "failure".equals(p2.getString("status"))) {
				List<Book> books = new ArrayList<Book>(BookCache.getInstance().getBooks().values());
				for (Book book : books) {
					// the entry with value 1 is never removed
					if (book.getCreatedTime() == 1) {
						continue;
					}
					BookCache.getInstance().removeBook(book.getCreatedTime());
					book.delete();
				}
				SyncManager.signOut(callerContext);
				super.onFailure(p1, p2);
			}
		} catch (JSONException e) {
		}
	}

}
