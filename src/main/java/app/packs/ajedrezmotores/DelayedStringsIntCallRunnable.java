package app.packs.ajedrezmotores;

/**
 * Holds two strings and a count and passes them to startEngine when run later.
 */
final class DelayedStringsIntCallRunnable implements Runnable {
    final PrincipalActivity activity;
    private final String label;
    private final String text;
    private final int count;

    DelayedStringsIntCallRunnable(PrincipalActivity activity, String label, String text, int count) {
        this.activity = activity;
        this.label = label;
        this.text = text;
        this.count = count;
    }

    public final void run() {
        PrincipalActivity.startEngine(this.activity, this.label, this.text, this.count);
    }
}
