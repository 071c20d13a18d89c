// Stand-in for the message banner (Crouton): a line of text shown for a few seconds at the top of an
// activity's content. Without a live activity it falls back to a Toast on the application context.
// Shown and hidden by Manager, always on the main thread.
package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class Crouton {
	private final Activity activity;
	private final CharSequence text;
	private final Style style;
	private TextView view;

	private Crouton(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	/** Makes a banner; activity may be null. */
	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		// A null activity, text or style is accepted here. The library's Crouton throws
		// IllegalArgumentException for any of them and never falls back to a Toast.
		return new Crouton(activity, text, style);
	}

	void show() {
		ViewGroup content = activity == null || activity.isFinishing() ? null
				: (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			Context context = activity != null ? activity.getApplicationContext() : currentApplication();
			if (context != null) {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
			return;
		}
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		if (style.backgroundColorResourceId != 0) {
			view.setBackgroundColor(activity.getResources().getColor(style.backgroundColorResourceId));
		}
		// The banner is added with no slide-in or slide-out animation, unlike the library.
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	void hide() {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}

	/** The running application, for messages sent while no activity is known. */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
