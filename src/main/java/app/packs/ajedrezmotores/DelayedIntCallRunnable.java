package app.packs.ajedrezmotores;

/**
 * Carries the parsed value and passes it to analyseToDepth when run 100 ms after the click.
 */
final class DelayedIntCallRunnable implements Runnable {
    final DelayedTextValueListener parent;
    private final int depth;

    DelayedIntCallRunnable(DelayedTextValueListener parent, int depth) {
        this.parent = parent;
        this.depth = depth;
    }

    public final void run() {
        PrincipalActivity.analyseToDepth(this.parent.activity, this.depth);
    }
}
