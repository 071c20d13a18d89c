/*
 * Positive button of the delete dialog for a stored Book. It dismisses the dialog, then plays a
 * 500 ms accelerating shrink on the tapped grid cell. DeleteAnimationListener does the actual
 * deletion when that animation ends, reading book and fragment from this object.
 */
package tc.tangcha.book.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tc.tangcha.book.R;
import tc.tangcha.model.book.Book;

final class DeleteAnimationClickListener implements DialogInterface.OnClickListener {

	final BookshelfFragment fragment;
	final Book book;
	final View view;
	
	DeleteAnimationClickListener(BookshelfFragment fragment, Book book, View view) {
		this.fragment = fragment;
		this.book = book;
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.findView(R.id.book_grid);
		Animation animShrink = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.book_shrink);
		// Setting the duration and interpolator after loading overrides whatever the book_shrink
		// resource declares.
		animShrink.setDuration(500);
		animShrink.setInterpolator(new AccelerateInterpolator());
		animShrink.setAnimationListener(new DeleteAnimationListener(this));
		view.startAnimation(animShrink);
	}
	
}
