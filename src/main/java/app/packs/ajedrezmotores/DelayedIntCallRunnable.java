package app.packs.ajedrezmotores;

/**
 * Carries the parsed value and passes it to analyseToDepth when run 100 ms after the click.
 */
final class DelayedIntCallRunnable implements Runnable {
    final DelayedTextValueListener parent;
    private final int delay;

    DelayedIntCallRunnable(DelayedTextValueListener parent, int delay) {
        this.parent = parent;
        this.delay = delay;
    }

    public final void run() {
        PrincipalActivity.analyseToDepth(this.parent.activity, this.delay);
    }
}
