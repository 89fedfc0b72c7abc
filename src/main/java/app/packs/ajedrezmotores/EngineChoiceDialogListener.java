/*
 * Responds to choosing an engine from a list. It stops any search and checks readiness, then loads
 * the engine if its category needs it. It records in pendingEngineSlot which of the three slots
 * already holds that name, and starts the engine through startEngine. Unlike the other selection
 * listeners it clears no slot, ignores cachedEngines and does not dismiss the dialog itself.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class EngineChoiceDialogListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    private final CharSequence[] items;

    EngineChoiceDialogListener(final PrincipalActivity activity, final CharSequence[] items) {
        this.activity   = activity;
        this.items      = items;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int index) {
        String activationMethod;

        if (activity.engineThinking || activity.thinking || activity.searching || activity.analysisRequested) {
            activity.stopEngines();
            activity.engineMoving        = false;
            activity.searching        = false;
            activity.engineAction = -1;
            // isReady(123) is consulted only after a stop; if it fails, the handler returns with
            // nothing started.
            if (!activity.isReady(123)) {
                activity.showMessage("Motor not ready", true);
                return;
            }
        }

        activationMethod = "MotoresInternosUsuario";

        // Determinar tipo de motor seleccionado
        if (activity.oexEngines.indexOf(items[index]) >= 0) {
            // A failed oex or library load returns before pendingEngineSlot is touched, leaving
            // its previous value.
            activationMethod = "MotoresInternosOex";
            if (!PrincipalActivity.loadOexEngine(activity, "" + items[index])) {
                return;
            }
        }
        else if (activity.libraryEngines.indexOf(items[index]) >= 0) {
            activationMethod = "MotoresInternosLibreria";
            if (!PrincipalActivity.loadLibraryEngine(activity, "" + items[index])) {
                return;
            }
        }
        else if (activity.appEngines.indexOf(items[index]) >= 0) {
            activationMethod = "MotoresInternosApp";
        }

        // Motor activo seleccionado
        activity.pendingEngineSlot = -1;
        if (activity.firstEngineName.equals("" + items[index])) {
            activity.pendingEngineSlot = 1;
        }
        else if (activity.secondEngineName.equals("" + items[index])) {
            activity.pendingEngineSlot = 2;
        }
        else if (activity.thirdEngineName.equals("" + items[index])) {
            activity.pendingEngineSlot = 3;
        }

        // Iniciar motor
        PrincipalActivity.startEngine(activity, items[index] + "", activationMethod, 1);
    }
}
