package app.packs.ajedrezmotores;

/**
 * Runnable with an empty run method. The activity it keeps is never read.
 */
final class EmptyTaskRunnable implements Runnable {
    final PrincipalActivity activity;

    EmptyTaskRunnable(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
    }
}
