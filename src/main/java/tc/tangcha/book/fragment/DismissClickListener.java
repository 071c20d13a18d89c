/*
 * Cancel button for the shelf's delete dialogs. It only dismisses, leaving the book and any
 * download untouched.
 */
package tc.tangcha.book.fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	
	final BookshelfFragment fragment;
	
	DismissClickListener(BookshelfFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
	
}
