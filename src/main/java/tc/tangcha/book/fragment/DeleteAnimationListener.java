/*
 * Finishes a book deletion after the shrink animation. It removes the book from BookCache by its
 * created-time id, deletes the book, then refreshes the adapter so the cell disappears.
 */
package tc.tangcha.book.fragment;

import android.view.animation.Animation;

import tc.tangcha.model.store.BookCache;

final class DeleteAnimationListener implements Animation.AnimationListener {
	
	final DeleteAnimationClickListener parent;
	
	DeleteAnimationListener(DeleteAnimationClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Deletion waits for the animation end so the cell stays visible while it shrinks.
		BookCache.getInstance().removeBook(parent.book.getCreatedTime());
		parent.book.delete();
		parent.fragment.adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
	
}
