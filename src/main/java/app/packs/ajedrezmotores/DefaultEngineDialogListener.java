/*
 * Handles a pick from an engine list for the third slot, working on the thirdEngine fields. It
 * first stops any running search and tears down the current third engine, clearing its name and
 * the stored choice. Only then does it look at the pick, so choosing entry 0 leaves the slot
 * empty. Engines not in cachedEngines are started fresh through startEngine with pendingEngineSlot
 * set to 3. Cached engines are re-activated through activateCachedEngine with the list index and
 * sectionSize.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.widget.Toast;

final class DefaultEngineDialogListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    private final CharSequence[] items;
    /**
     * Not used here except as the fourth argument of activateCachedEngine.
     */
    private final int sectionSize;

    DefaultEngineDialogListener(
            final PrincipalActivity activity,
            final CharSequence[] items,
            final int sectionSize
    ) {
        this.activity = activity;
        this.items = items;
        this.sectionSize = sectionSize;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int selectedIndex) {
        // Halts whatever search or analysis is under way before the slot is replaced, and resets
        // the moving and searching flags and engineAction to -1 so the stopped search is no longer
        // marked pending.
        if (activity.engineThinking || activity.thinking || activity.searching || activity.analysisRequested) {
            activity.stopEngines();
            activity.engineMoving = false;
            activity.searching = false;
            activity.engineAction = -1;
        }
        // Release and disconnect run only when the slot was active; the flags and names below are
        // reset in every case.
        if (activity.thirdEngineActive) {
            activity.thirdEngine.release();
            activity.thirdEngine.disconnect();
        }
        activity.thirdEngineActive = false;
        activity.thirdEngineIndex = 0;
        activity.thirdEngineName = "";
        activity.thirdEngineConfig.engineName = "";
        // The saved choice is blanked and committed before the pick is examined, so a failed load
        // or an entry-0 pick leaves the stored preference empty.
        activity.choiceEditor.putString("cla_MotorElegido", "");
        activity.choiceEditor.commit();
        // Entry 0 is the no-engine entry: the user is told no engine is active and the slot stays
        // cleared.
        if (selectedIndex == 0) {
            Toast.makeText(activity, activity.getString(R.string.rec_motor_no_activo), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        // The category comes from the first list holding the item, checked as oex, then library,
        // then app; an item in none keeps the user label. Only oex and library engines need a load
        // step, and a failed load returns without dismissing the dialog.
        String activationMethod = "MotoresInternosUsuario";
        boolean proceed = true;
        if (activity.oexEngines.indexOf(items[selectedIndex]) >= 0) {
            activationMethod = "MotoresInternosOex";
            if (!PrincipalActivity.loadOexEngine(activity, "" + items[selectedIndex])) {
                proceed = false;
            }
        }
        else if (activity.libraryEngines.indexOf(items[selectedIndex]) >= 0) {
            activationMethod = "MotoresInternosLibreria";
            if (!PrincipalActivity.loadLibraryEngine(activity, "" + items[selectedIndex])) {
                proceed = false;
            }
        }
        else if (activity.appEngines.indexOf(items[selectedIndex]) >= 0) {
            activationMethod = "MotoresInternosApp";
        }
        if (!proceed) {
            return;
        }
        // A fresh start needs pendingEngineSlot 3 so later code knows which slot the started
        // engine fills.
        if (!activity.cachedEngines.contains("" + items[selectedIndex])) {
            activity.pendingEngineSlot = 3;
            activity.thirdEngineConfig.engineName = "";
            PrincipalActivity.startEngine(activity, "" + items[selectedIndex], activationMethod, 1);
        }
        else {
            activity.showMessage(activity.getString(R.string.rec_activando_motor) + "\u2026", true);
            final String selectedEngine = "" + items[selectedIndex];

            PrincipalActivity.activateCachedEngine(activity, selectedEngine, selectedIndex, sectionSize);
        }
        // Reached only when no load step failed.
        dialog.dismiss();
    }
}
