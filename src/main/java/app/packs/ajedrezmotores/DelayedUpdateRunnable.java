package app.packs.ajedrezmotores;

/**
 * Calls access$1800 when run later.
 */
final class DelayedUpdateRunnable implements Runnable {
    final PrincipalActivity activity;

    DelayedUpdateRunnable(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        PrincipalActivity.access$1800(this.activity);
    }
}
