package app.packs.ajedrezmotores;

/**
 * Holds one String and three ints and passes them unchanged to activateEngine when run, typically
 * after a delay.
 */
final class DelayedStringThreeIntsCall implements Runnable {
    final PrincipalActivity activity;
    private final String engineName;
    private final int slot;
    private final int engineIndex;
    private final int libraryIndex;

    DelayedStringThreeIntsCall(PrincipalActivity activity, String engineName, int slot, int engineIndex, int libraryIndex) {
        this.activity = activity;
        this.engineName = engineName;
        this.slot = slot;
        this.engineIndex = engineIndex;
        this.libraryIndex = libraryIndex;
    }

    public final void run() {
        PrincipalActivity.activateEngine(this.activity, this.engineName, this.slot, this.engineIndex, this.libraryIndex);
    }
}
