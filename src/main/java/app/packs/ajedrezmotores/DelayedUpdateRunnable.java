/*
 * Gives the static showEngineInfo call a Runnable form bound to one activity, so it can be posted
 * and run afterwards.
 */
package app.packs.ajedrezmotores;

/**
 * Calls showEngineInfo when run later.
 */
final class DelayedUpdateRunnable implements Runnable {
    final PrincipalActivity activity;

    DelayedUpdateRunnable(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        PrincipalActivity.showEngineInfo(this.activity);
    }
}
