package tc.tangcha.book.service;

/**
 * Task that updates the position of the file currently being played.
 */
final class PositionUpdater implements Runnable {

	final PlaybackService service;

	PositionUpdater(PlaybackService playbackService) {
		this.service = playbackService;
	}

	@Override
	public final void run() {
		// Broadcasts every 500 ms until interrupted. An interrupt that arrives during
		// broadcastStatus takes effect at the next sleep.
		while (true) {
			this.service.broadcastStatus();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
