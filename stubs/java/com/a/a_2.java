// Stand-in for a view helper bound to an activity: selects views by id and sets text, visibility,
// click listeners and images through com.query.ViewQuery, which does the work.
package com.a;

import android.app.Activity;
import android.view.View;

import com.query.ViewQuery;

public class a_2 extends ViewQuery {
	private final Activity activity;

	/** The activity's views are looked up at each a(int), so it may be made before setContentView. */
	public a_2(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/** Selects the view with this id. */
	public a_2 a(int viewId) {
		select(activity.findViewById(viewId));
		return this;
	}

	/** Shows the view. */
	public a_2 c() {
		visibility(View.VISIBLE);
		return this;
	}

	/** Hides the view (gone). */
	public a_2 b() {
		visibility(View.GONE);
		return this;
	}

	/** Loads an image into the view; see ViewQuery.image. */
	public a_2 a(String source, boolean memCache, int targetWidth, int fallbackResId) {
		image(source, memCache, targetWidth, fallbackResId);
		return this;
	}

	/** Sets the text. */
	public a_2 a(String text) {
		text(text);
		return this;
	}

	/** Sets the text. */
	public a_2 b(String text) {
		text(text);
		return this;
	}

	public a_2 a(View.OnClickListener listener) {
		clicked(listener);
		return this;
	}

	/** The view's text. */
	public CharSequence d() {
		return getText();
	}
}
