package app.packs.ajedrezmotores;

/**
 * Holds one String and three ints and passes them unchanged to activateEngine when run, typically
 * after a delay.
 */
final class DelayedStringThreeIntsCall implements Runnable {
    final PrincipalActivity activity;
    private final String label;
    private final int value1;
    private final int value2;
    private final int value3;

    DelayedStringThreeIntsCall(PrincipalActivity activity, String label, int value1, int value2, int value3) {
        this.activity = activity;
        this.label = label;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public final void run() {
        PrincipalActivity.activateEngine(this.activity, this.label, this.value1, this.value2, this.value3);
    }
}
