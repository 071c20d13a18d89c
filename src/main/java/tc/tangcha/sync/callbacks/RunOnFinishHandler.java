package tc.tangcha.sync.callbacks;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * Runs onFinish when the request finishes, with no other handling.
 */
final class RunOnFinishHandler extends JsonHttpResponseHandler {
	final Runnable onFinish;

	RunOnFinishHandler(Runnable onFinish) {
		this.onFinish = onFinish;
	}

	@Override
	public final void onFinish() {
		onFinish.run();
	}

}
