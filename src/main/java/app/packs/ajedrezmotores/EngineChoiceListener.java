/*
 * Handles a pick from an engine list. It first stops any running engine work, then passes the easy
 * engine to setTags in either the first or the third argument, and may show a hint message.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class EngineChoiceListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    EngineChoiceListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int item) {
        // Any one of the four busy flags triggers the stop. Clearing playFromPosition and
        // engineMovePending and setting engineAction to -1 drops whatever the engines were about
        // to do.
        if (this.activity.engineThinking || this.activity.analysisActive || this.activity.autoPlayActive || this.activity.engineBusy) {
            this.activity.stopEngines();
            this.activity.playFromPosition = false;
            this.activity.engineMovePending = false;
            this.activity.engineAction = -1;
        }
        // Item 0 puts the easy engine first, with defaultSecondEngine third. Any other item puts
        // defaultFirstEngine first and the easy engine third. The middle argument is "" in both
        // cases.
        if (item == 0) {
            PrincipalActivity.setTags(this.activity, this.activity.getString(R.string.rec_motorfacil), "", this.activity.defaultSecondEngine);
        } else {
            PrincipalActivity.setTags(this.activity, this.activity.defaultFirstEngine, "", this.activity.getString(R.string.rec_motorfacil));
        }
        // The flag is set after the swap, so the hint below shows whenever showEngineHint is on.
        this.activity.easyEngineActive = true;
        if (!this.activity.firstEngineActive && !this.activity.secondEngineActive && !this.activity.easyEngineActive) {
            this.activity.engineMovePending = false;
        }
        if (this.activity.easyEngineActive && this.activity.showEngineHint) {
            this.activity.showMessage(this.activity.getString(R.string.rec_motor_pref_jugar) + "\n" + this.activity.getString(R.string.rec_mens_motores_fuertes_analisis), false);
        }
    }
}
