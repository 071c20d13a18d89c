/*
 * Moves the reader to a synced bookmark position: it reads a chapter index and offset from the
 * response, resolves them against the text model and reports the resulting position to the
 * page-change callback.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.book.action.PageChangeCallback;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.model.store.ChapterOffset;
import tc.tangcha.sync.api.ApiResponseHandler;

final class BookmarkLocateCallback extends ApiResponseHandler {
	final PageChangeCallback offsetCallback;
	final Activity activity;
	final TextModel model;
	final Runnable onDone;

	BookmarkLocateCallback(Context ctx, Runnable onDone, Activity activity, TextModel model,
		   PageChangeCallback offsetCallback) {
		super(ctx, null);
		this.onDone = onDone;
		this.activity = activity;
		this.model = model;
		this.offsetCallback = offsetCallback;
	}

	@Override
	public final void onSuccess(JSONObject p1) {
		// A missing or finishing activity makes the response ignored, so nothing touches a closing
		// screen; onDone still runs from onFinish.
		if (activity == null || activity.isFinishing())
			return;

		try {
			final int chapterIndex = p1.getInt("chapter_index");
			final int offsetInChapter = p1.getInt("offset_in_chapter");
			ChapterOffset chapterOffset = new ChapterOffset(chapterIndex, offsetInChapter);
			// The position is resolved against model, not against the current page.
			ContentItem position = ChapterOffset.resolve(model, chapterOffset);
			// The resolved position is passed on as returned, with no null check here.
			offsetCallback.onPageChanged(position);
		} catch (JSONException e) {
			// Missing or non-integer fields show the error message and leave the page unchanged.
			MessageHelper.showError(activity.getString(R.string.error));
		}
	}

	@Override
	public final void onFinish() {
		// Here onDone runs without calling super.onFinish().
		onDone.run();
	}
}
