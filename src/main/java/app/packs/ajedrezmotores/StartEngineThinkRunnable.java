package app.packs.ajedrezmotores;

import android.util.Log;

final class StartEngineThinkRunnable implements Runnable {
    final PrincipalActivity activity;
    private final int value;
    private final String text;

    StartEngineThinkRunnable(PrincipalActivity activity, int value, String text) {
        this.activity = activity;
        this.value = value;
        this.text = text;
    }

    /**
     * Index 0 carries the value as a decimal string and index 1 the text. A fresh task replaces
     * engineTask on each run.
     */
    public final void run() {
        String[] params = new String[]{"", ""};
        params[0] = String.valueOf(this.value);
        params[1] = this.text;
        Log.d("flujo", "libroponder pensarmotortask");
        this.activity.engineTask = new EngineThinkTask(this.activity, (byte) 0);
        this.activity.engineTask.execute(params);
    }
}
