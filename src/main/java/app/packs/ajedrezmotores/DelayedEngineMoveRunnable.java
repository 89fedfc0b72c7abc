/*
 * Defers the start of an engine move: when run, it calls startEngineMove on the activity held by
 * the parent menu listener.
 */
package app.packs.ajedrezmotores;

/**
 * Posted 50 ms after the play-from-position setup; it only starts the engine move.
 */
final class DelayedEngineMoveRunnable implements Runnable {
    final EnginesMenuClickListener parent;

    DelayedEngineMoveRunnable(EnginesMenuClickListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.startEngineMove();
    }
}
