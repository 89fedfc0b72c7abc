package app.packs.ajedrezmotores;

/**
 * Holds an engine name, its activation method and the settings flag and passes them to startEngine
 * when run later.
 */
final class DelayedStringsIntCallRunnable implements Runnable {
    final PrincipalActivity activity;
    private final String engineName;
    private final String activationMethod;
    private final int showSettings;

    DelayedStringsIntCallRunnable(PrincipalActivity activity, String engineName, String activationMethod, int showSettings) {
        this.activity = activity;
        this.engineName = engineName;
        this.activationMethod = activationMethod;
        this.showSettings = showSettings;
    }

    public final void run() {
        PrincipalActivity.startEngine(this.activity, this.engineName, this.activationMethod, this.showSettings);
    }
}
