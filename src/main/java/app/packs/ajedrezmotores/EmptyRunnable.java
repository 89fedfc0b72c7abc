/*
 * Runnable whose run does nothing. It only stores the activity reference.
 */
package app.packs.ajedrezmotores;

final class EmptyRunnable implements Runnable {
    final PrincipalActivity activity;

    EmptyRunnable(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void run() {
    }
}
