/*
 * Restarts continuous analysis of the current position on one of three engines, off the UI thread.
 * For the chosen engine it clears the shared info lines and text, flags the engine running, starts
 * its reading, and then calls startAnalysis with currentFen, in that order.
 */
package app.packs.ajedrezmotores;

import android.os.AsyncTask;

final class EngineRefreshTask extends AsyncTask {
    final PrincipalActivity activity;

    protected final Object doInBackground(Object[] params) {
        return refreshEngineView((Integer[]) params);
    }

    EngineRefreshTask(PrincipalActivity activity) {
        this.activity = activity;
    }

    /**
     * params[0] picks the engine: 3 thirdEngine, 1 firstEngine, 2 secondEngine. Any other value
     * changes nothing and still returns true.
     */
    private synchronized Boolean refreshEngineView(Integer... params) {
        // The position is read once, from currentFen, before the engine is chosen; no move list or
        // start position is sent here.
        String sPath = activity.currentFen;
        if (params[0] == 3) {
            activity.engineInfoLines.clear();
            activity.engineInfoText = "";
            activity.thirdEngine.running = true;
            activity.thirdEngine.startReading();
            activity.thirdEngine.startAnalysis(sPath);
        } else if (params[0] == 1) {
            activity.engineInfoLines.clear();
            activity.engineInfoText = "";
            activity.firstEngine.running = true;
            activity.firstEngine.startReading();
            activity.firstEngine.startAnalysis(sPath);
        } else if (params[0] == 2) {
            activity.engineInfoLines.clear();
            activity.engineInfoText = "";
            activity.secondEngine.running = true;
            activity.secondEngine.startReading();
            activity.secondEngine.startAnalysis(sPath);
        }
        return true;
    }
}
