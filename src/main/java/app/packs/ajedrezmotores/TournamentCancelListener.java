/*
 * Cancel button of a tournament dialog: it shows a cancel notice only while tournamentActive is
 * set, and leaves that flag as it is.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class TournamentCancelListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;

    TournamentCancelListener(final PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (activity.tournamentActive) {
            activity.showMessage("Torneo Cancelado", true);
        }
        // Cleared in every case; a value of -1 fails the greater-than-zero check in
        // EngineSaveDialogListener, so no engine is activated on save.
        activity.pendingEngineSlot = -1;
    }
}
