package app.packs.ajedrezmotores;

/**
 * Holds one String and two ints and passes them unchanged to activateCachedEngine when run later.
 */
final class DelayedStringTwoIntsCall implements Runnable {
    final PrincipalActivity activity;
    private final String label;
    private final int value1;
    private final int value2;

    DelayedStringTwoIntsCall(PrincipalActivity activity, String label, int value1, int value2) {
        this.activity = activity;
        this.label = label;
        this.value1 = value1;
        this.value2 = value2;
    }

    public final void run() {
        PrincipalActivity.activateCachedEngine(this.activity, this.label, this.value1, this.value2);
    }
}
