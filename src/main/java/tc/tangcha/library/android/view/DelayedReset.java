/*
 * Runnable that clears a pager's remembered message id, re-enabling repeat messages.
 */
package tc.tangcha.library.android.view;

final class DelayedReset implements Runnable {
	final BoundaryViewPager owner;

	DelayedReset(BoundaryViewPager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.messageResId = 0;
	}
}
