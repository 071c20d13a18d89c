package tc.tangcha.sync.callbacks;

/**
 * Runs onFinish from b() with no other handling.
 */
final class RunOnFinishHandler extends com.d.a.a.h {
	final Runnable onFinish;

	RunOnFinishHandler(Runnable onFinish) {
		this.onFinish = onFinish;
	}

	@Override
	public final void b() {
		onFinish.run();
	}

}
