/*
 * Posted after a promotion choice; calls requestEngineMove on the listener's activity.
 */
package app.packs.ajedrezmotores;

final class PromotionDelayRunnable implements Runnable {
	final PromotionPieceClickListener listener;

	PromotionDelayRunnable(PromotionPieceClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		PrincipalActivity.requestEngineMove(listener.activity);
	}
}
