/*
 * Posted by LoadGameTask after a delay: it loads the task's pgnText into the activity on the UI
 * thread and re-enables notationView, which the task disabled while loading.
 */
package app.packs.ajedrezmotores;

final class GameLoadedRunnable implements Runnable {
    final LoadGameTask loadTask;

    GameLoadedRunnable(LoadGameTask loadTask) {
        this.loadTask = loadTask;
    }

    public final void run() {
        PrincipalActivity.loadGame(this.loadTask.activity, this.loadTask.pgnText, false);
        this.loadTask.activity.notationView.setEnabled(true);
    }
}
