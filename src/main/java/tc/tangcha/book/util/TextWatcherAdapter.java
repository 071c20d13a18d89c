/*
 * Lets a text listener be written as a subclass that overrides one callback, and gives subclasses
 * a shared test for an empty field.
 */
package tc.tangcha.book.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that ignores every change; subclasses override only what they need.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * @return true when the field holds no text.
	 */
	protected static boolean isEmpty(EditText field) {
		// Whitespace counts as text, so a field holding only spaces is not empty.
		return field.getText().length() == 0;
	}
}
