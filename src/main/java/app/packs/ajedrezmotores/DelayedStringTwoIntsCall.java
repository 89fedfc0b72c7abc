package app.packs.ajedrezmotores;

/**
 * Holds one String and two ints and passes them unchanged to activateCachedEngine when run later.
 */
final class DelayedStringTwoIntsCall implements Runnable {
    final PrincipalActivity activity;
    private final String engineName;
    private final int engineIndex;
    private final int libraryIndex;

    DelayedStringTwoIntsCall(PrincipalActivity activity, String engineName, int engineIndex, int libraryIndex) {
        this.activity = activity;
        this.engineName = engineName;
        this.engineIndex = engineIndex;
        this.libraryIndex = libraryIndex;
    }

    public final void run() {
        PrincipalActivity.activateCachedEngine(this.activity, this.engineName, this.engineIndex, this.libraryIndex);
    }
}
