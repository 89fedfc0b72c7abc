/*
 * Wraps afterEngineMove on the captured activity in a Runnable so it can be run at a later time.
 */
package app.packs.ajedrezmotores;

final class DelayedActionRunnable implements Runnable {
    final PrincipalActivity activity;

    DelayedActionRunnable(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        PrincipalActivity.afterEngineMove(this.activity);
    }
}
