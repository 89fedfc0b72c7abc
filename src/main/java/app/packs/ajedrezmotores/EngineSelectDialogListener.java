/*
 * Handles choosing an engine for slot 1 or 2, given by choiceIndex. It stops any active engine and
 * resets the tags when entry 0 is picked and engineLocked is off. It tears down the chosen slot
 * and detaches it from whiteSlot and blackSlot, then either reports that no engine is active
 * (entry 0) or loads the picked engine. Uncached engines get their tags reset and
 * pendingEngineSlot set, and start 20 ms later via DelayedEngineActivation. Cached engines are
 * activated at once through activateEngine when hasMemoryFor allows.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

final class EngineSelectDialogListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    /**
     * 1 selects the first slot. Any other value takes the second-slot branch of the tag reset, but
     * only 2 tears down the second slot.
     */
    private final int choiceIndex;
    private final CharSequence[] items;
    /**
     * Not used here except as the last argument of activateEngine.
     */
    private final int libraryOffset;

    EngineSelectDialogListener(
        final PrincipalActivity activity,
        final int choiceIndex,
        final CharSequence[] items,
        final int libraryOffset
    ) {
        this.activity       = activity;
        this.choiceIndex    = choiceIndex;
        this.items          = items;
        this.libraryOffset  = libraryOffset;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The stop is triggered by any slot being active, not by the search flags the other
        // listeners check.
        if (activity.firstEngineActive || activity.secondEngineActive || activity.thirdEngineActive) {
            activity.stopEngines();
            activity.engineMoving = false;
            activity.searching = false;
            activity.engineAction = -1;
        }
        // engineLocked blocks only this tag reset; the slot teardown below still happens.
        if (which == 0 && !activity.engineLocked) {
            if (choiceIndex == 1) {
                // setTags gets the default name in first position for slot 1 and in third position
                // otherwise, with empty strings elsewhere.
                PrincipalActivity.setTags(activity, activity.defaultFirstEngine, "", "");
            }
            else {
                PrincipalActivity.setTags(activity, "", "", activity.defaultSecondEngine);
            }
            activity.engineMoving = false;
        }
        // Teardown: release then disconnect if active, clear index and name, and set whichever of
        // whiteSlot and blackSlot pointed at slot 1 to -1 so neither side stays bound to the
        // removed engine.
        if (choiceIndex == 1) {
            if (activity.firstEngineActive) {
                activity.firstEngine.release();
                activity.firstEngine.disconnect();
            }
            activity.firstEngineActive = false;
            activity.whiteEngineIndex  = 0;
            activity.firstEngineName   = "";
            if (activity.whiteSlot == 1) {
                activity.whiteSlot = -1;
            }
            if (activity.blackSlot == 1) {
                activity.blackSlot = -1;
            }
        }
        if (choiceIndex == 2) {
            if (activity.secondEngineActive) {
                activity.secondEngine.release();
                activity.secondEngine.disconnect();
            }
            activity.secondEngineActive = false;
            activity.blackEngineIndex  = 0;
            activity.secondEngineName   = "";
            if (activity.whiteSlot == 2) {
                activity.whiteSlot = -1;
            }
            if (activity.blackSlot == 2) {
                activity.blackSlot = -1;
            }
        }
        // By this point the slot is already cleared, so entry 0 only needs the notice and the
        // dismiss.
        if (which == 0) {
            Toast.makeText(activity, activity.getString(R.string.rec_motor_no_activo), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }

        String activationMethod = "MotoresInternosUsuario";
        boolean proceed = true;

        // Same category chain as the other listeners; a failed load returns undismissed, with the
        // slot already torn down.
        if (activity.oexEngines.indexOf(items[which]) >= 0) {
            activationMethod = "MotoresInternosOex";
            if (!PrincipalActivity.loadOexEngine(activity, "" + items[which])) {
                proceed = false;
            }
        }
        else if (activity.libraryEngines.indexOf(items[which]) >= 0) {
            activationMethod = "MotoresInternosLibreria";
            if (!PrincipalActivity.loadLibraryEngine(activity, "" + items[which])) {
                proceed = false;
            }
        }
        else if (activity.appEngines.indexOf(items[which]) >= 0) {
            activationMethod = "MotoresInternosApp";
        }

        if (!proceed) {
            return;
        }

        // A fresh start resets the tags again before recording which slot the engine will fill.
        if (!activity.cachedEngines.contains("" + items[which])) {
            if (choiceIndex == 1) {
                PrincipalActivity.setTags(activity, activity.defaultFirstEngine, "", "");
            }
            else {
                PrincipalActivity.setTags(activity, "", "", activity.defaultSecondEngine);
            }
            activity.pendingEngineSlot = choiceIndex;
            // A Handler built without arguments posts to the current thread's looper; the 20 ms
            // delay means dialog.dismiss() below is called before startEngine runs.
            new Handler().postDelayed(
                new DelayedEngineActivation(this, items, which, activationMethod), 20L
            );
        }
        else {
            final String selectedEngine = "" + items[which];
            // When hasMemoryFor is false nothing is activated, the slot stays empty and the user
            // is asked to select less cache.
            if (PrincipalActivity.hasMemoryFor(activity, selectedEngine)) {
                activity.showMessage(activity.getString(R.string.rec_activando_motor) + "\u2026", true);
                PrincipalActivity.activateEngine(activity, selectedEngine, choiceIndex, which, libraryOffset);
            }
            else {
                activity.showMessage(activity.getString(R.string.rec_memoria_insuficiente) + "\n" + activity.getString(R.string.rec_sel_menos_cache), true);
            }
        }
        // Reached on both cached outcomes and after the delayed start is posted.
        dialog.dismiss();
    }
}
