/*
 * Runnable that starts the engine at position which in items through startEngine, passing the
 * given activation method and a final argument of 1. EngineSelectDialogListener posts it to a
 * Handler so the start runs after its click handler returns.
 */
package app.packs.ajedrezmotores;

final class DelayedEngineActivation implements Runnable {

    final EngineSelectDialogListener owner;
    private final CharSequence[] items;
    private final int which;
    private final String activationMethod;

    DelayedEngineActivation(
        final EngineSelectDialogListener owner,
        final CharSequence[] items,
        final int which,
        final String activationMethod
    ) {
        this.owner              = owner;
        this.items              = items;
        this.which              = which;
        this.activationMethod   = activationMethod;
    }

    @Override
    public final void run() {
        PrincipalActivity.startEngine(owner.activity, "" + items[which], activationMethod, 1);
    }

}
