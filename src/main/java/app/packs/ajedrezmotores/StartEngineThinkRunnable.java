package app.packs.ajedrezmotores;

import android.util.Log;

final class StartEngineThinkRunnable implements Runnable {
    final PrincipalActivity activity;
    private final int slot;
    private final String position;

    StartEngineThinkRunnable(PrincipalActivity activity, int slot, String position) {
        this.activity = activity;
        this.slot = slot;
        this.position = position;
    }

    /**
     * Index 0 carries the slot as a decimal string and index 1 the position. A fresh task replaces
     * engineTask on each run.
     */
    public final void run() {
        String[] params = new String[]{"", ""};
        params[0] = String.valueOf(this.slot);
        params[1] = this.position;
        Log.d("flujo", "libroponder pensarmotortask");
        this.activity.engineTask = new EngineThinkTask(this.activity);
        this.activity.engineTask.execute(params);
    }
}
