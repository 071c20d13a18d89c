/*
 * Starts the stored intent from the fragment once the animation ends.
 * BookshelfFragment.onItemClick uses it to open the reading screen after the zoom-in. Start and
 * repeat events are ignored.
 */
package tc.tangcha.book.fragment;

import android.content.Intent;
import android.view.animation.Animation;

final class IntentAnimationListener implements Animation.AnimationListener {

	final BookshelfFragment fragment;
	final Intent intent;
	
	IntentAnimationListener(final BookshelfFragment fragment, final Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.startActivity(intent);
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}
	
}
