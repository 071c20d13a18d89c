/*
 * Shows a search dialog that suggests books while the user types and hands a chosen query to
 * SearchResultActivity. Each edit of the field normalizes the text and calls
 * SyncManager.searchBooks with this activity as the BookListListener. Results come back through
 * onBooksLoaded, which fills the list with a header row followed by one row per book. onCreate
 * hides the content layout and starts its enter animation after a short delay, and
 * showSearchResult opens the result screen and closes this dialog. onResume registers the activity
 * with MessageHelper and onDestroy unregisters it.
 */
package tc.tangcha.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tc.tangcha.book.R;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.sync.callbacks.BookListListener;
import tc.tangcha.sync.callbacks.SyncManager;

public class SearchDialogActivity extends Activity implements TextWatcher,
		BookListListener {

	/** The search field, set in onCreate. */
	EditText inputEditText;

	// Current input, trimmed and lower-cased, with spaces encoded as '+'.
	static String getKeyword(SearchDialogActivity activity) {
		Editable text = ((EditText) activity.findViewById(R.id.editText)).getText();
		// Spaces are replaced one for one, so "  Harry  Potter " becomes "harry++potter". A null
		// Editable yields the empty string, which showSearchResult ignores.
		return text == null ? "" : text.toString().trim().toLowerCase().replace(" ", "+");
	}

	static void showSearchResult(SearchDialogActivity activity, long id,
			String keyword, String title) {
		// A null or empty keyword does nothing: no result screen opens and the dialog stays.
		// Otherwise the extras id, keyword and title are read back by
		// SearchResultActivity.loadFromIntent, and finish() removes the dialog so Back from the
		// results does not return to it.
		if (keyword != null && keyword.length() != 0) {
			Intent intent = new Intent(activity, SearchResultActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("keyword", keyword);
			intent.putExtra("title", title);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public final void onBooksLoaded(List<BookItem> items) {
		// A result delivered while the activity is finishing is dropped rather than bound to its
		// views.
		if (isFinishing()) {
			return;
		}

		ListView lv = (ListView) findViewById(R.id.listView);

		if (lv == null) {
			return;
		}

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		// Row 0 is a header holding only a title, so its author and price views stay blank and
		// each book sits one position after its index in items. With an empty items list the list
		// still shows this header and is made visible.
		Map<String, String> itemTitle = new HashMap<String, String>();
		itemTitle.put("title", getString(R.string.search_suggestion));
		data.add(itemTitle);

		for (BookItem item : items) {
			Map<String, String> current_item = new HashMap<String, String>();
			// The id is carried in the row map but is not in fromKeys, so it is never displayed.
			// The price goes under the key "prize" to match fromKeys and R.id.prize.
			current_item.put("id", Long.toString(item.id));
			current_item.put("title", item.title);
			current_item.put("author", item.author);
			current_item.put("prize", item.price);
			data.add(current_item);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.two_title_item, fromKeys, toViewIds);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new SearchItemClickListener(this));

		lv.setVisibility(View.VISIBLE);

	}

	/**
	 * fromKeys and toViewIds are parallel: entry i of one binds the map value under that key to
	 * the view with entry i of the other, so both must keep the same length and order.
	 */
	private static final String fromKeys[] = new String[] { "title", "author",
			"prize" };

	private static final int toViewIds[] = new int[] { R.id.title, R.id.author,
			R.id.prize };

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including one that empties the field, starts a new search, and its results
		// come back through onBooksLoaded.
		String queryText = s.toString().trim().toLowerCase().replace(" ", "+");
		SyncManager.searchBooks(this, queryText, this);
	}

	/**
	 * Required by TextWatcher; only afterTextChanged acts on edits.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_dialog);

		EditText et = inputEditText = (EditText) findViewById(R.id.editText);
		et.addTextChangedListener(this);

		View contentLayout = findViewById(R.id.content_layout);
		// Hidden so the dialog body does not show before its enter animation. The animation, whose
		// listener gets the layout, is handed to a runnable posted 100 ms later.
		contentLayout.setVisibility(View.INVISIBLE);

		Animation enterAnimation = AnimationUtils.loadAnimation(this,
				R.anim.dialog_enter_animation);
		enterAnimation.setAnimationListener(new ShowViewAnimationListener(this,
				contentLayout));
		contentLayout.postDelayed(new StartAnimationRunnable(this,
				contentLayout, enterAnimation), 100);

		findViewById(R.id.searchButton).setOnClickListener(
				new SearchClickListener(this));
		et.setOnEditorActionListener(new SearchEditorActionListener(this));

		findViewById(R.id.cancelButton).setOnClickListener(
				new CloseClickListener(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageHelper.onActivityDestroyed(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		EditText et = (EditText) findViewById(R.id.editText);
		// Focus is requested first so the runnable posted 200 ms later works on the focused field.
		et.requestFocus();
		et.postDelayed(new ShowKeyboardRunnable(this, et), 200);

		com.umeng.a.a_2.b(this);
		// Paired with MessageHelper.onActivityDestroyed in onDestroy.
		MessageHelper.setActivity(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
