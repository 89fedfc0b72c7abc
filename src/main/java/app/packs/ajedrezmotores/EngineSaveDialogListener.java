/*
 * Saves the time, hash and CPU values picked in three spinners, then activates the engine if a
 * slot is waiting for it. The values are stored under preferenceKey as "time|hash|cpu"; for
 * example, spinners on 10, 64 and 2 give "10|64|2". A running tournament is restarted after the
 * save. pendingEngineSlot then picks activateEngine for slots 1 and 2, or activateCachedEngine for
 * slot 3.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.widget.Spinner;

import java.util.ArrayList;

final class EngineSaveDialogListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    /**
     * Serves three roles at once: preference key, name looked up in the combined engine list, and
     * engine key passed to the activation calls.
     */
    private final String preferenceKey;
    private final Spinner timeSpinner;
    private final Spinner hashSpinner;
    private final Spinner cpuSpinner;

    EngineSaveDialogListener(
            final PrincipalActivity activity,
            final String preferenceKey,
            final Spinner timeSpinner,
            final Spinner hashSpinner,
            final Spinner cpuSpinner
    ) {
        this.activity = activity;
        this.preferenceKey = preferenceKey;
        this.timeSpinner = timeSpinner;
        this.hashSpinner = hashSpinner;
        this.cpuSpinner = cpuSpinner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final String prefKey = preferenceKey;
        final String timeValue = timeSpinner.getSelectedItem().toString();
        final String hashValue = hashSpinner.getSelectedItem().toString();
        final String cpuValue = cpuSpinner.getSelectedItem().toString();

        // commit writes synchronously, so the stored values exist before the restart and
        // activation below.
        activity.prefsEditor.putString(prefKey, timeValue + "|" + hashValue + "|" + cpuValue);
        activity.prefsEditor.commit();

        if (activity.tournamentActive) {
            PrincipalActivity.restartTournament(activity);
        }
        if (activity.pendingEngineSlot > 0) {
            activity.showMessage(activity.getString(R.string.rec_activando_motor) + "\u2026", true);
            final String engineKey = preferenceKey;

            final int pendingSlot = activity.pendingEngineSlot;
            // Rebuilds the full list with a placeholder at index 0, then app, oex, library and
            // user engines, so indexOf gives the engine's place in that order, or -1 if it is in
            // none.
            final ArrayList<String> allEngines = new ArrayList<>();
            allEngines.add("sin usar");
            allEngines.addAll(activity.appEngines);
            allEngines.addAll(activity.oexEngines);
            allEngines.addAll(activity.libraryEngines);
            allEngines.addAll(activity.userEngines);

            // Index of the last non-user entry: with 1 placeholder, 3 app, 2 oex, 4 library and 5
            // user engines there are 15 entries, and 15 - 5 - 1 = 9, the last library engine.
            final int libraryIndex = allEngines.size() - activity.userEngines.size() - 1;
            final int engineIndex = allEngines.indexOf(preferenceKey);

            // Slot values above 3 pass the check above but reach neither call.
            if (activity.pendingEngineSlot == 1 || activity.pendingEngineSlot == 2) {
                PrincipalActivity.activateEngine(activity, engineKey, pendingSlot, engineIndex, libraryIndex);
            }
            else if (activity.pendingEngineSlot == 3) {
                PrincipalActivity.activateCachedEngine(activity, engineKey, engineIndex, libraryIndex);
            }
        }
    }
}
