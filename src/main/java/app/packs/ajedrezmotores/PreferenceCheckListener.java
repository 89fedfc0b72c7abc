/*
 * Applies the checkbox of a hint dialog when its button is pressed, with index choosing which
 * hint. Cases 0 and 1 write a boolean to stored preferences and commit it, while cases 2 to 5 set
 * only fields on the activity. An unchecked box, or an index outside 0 to 5, changes nothing.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class PreferenceCheckListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final int index;
    private final CheckBox checkBox;

    PreferenceCheckListener(PrincipalActivity activity, int index, CheckBox checkBox) {
        this.activity = activity;
        this.index = index;
        this.checkBox = checkBox;
    }

    public final void onClick(DialogInterface dialog, int id) {
        switch (this.index) {
            case 0:
                if (this.checkBox.isChecked()) {
                    this.activity.prefsEditor.putBoolean("cla_MostrarAvisoClickLargo", false);
                    // commit writes the edit to storage before returning, so the setting is saved
                    // by the time onClick finishes.
                    this.activity.prefsEditor.commit();
                    return;
                }
                return;
            case 1:
                if (this.checkBox.isChecked()) {
                    this.activity.prefsEditor.putBoolean("cla_MostrarAvisoSwipeJugadas", false);
                    this.activity.prefsEditor.commit();
                }
            case 2:
                if (this.checkBox.isChecked()) {
                    // Unlike cases 3 to 5, this flag is set to true when checked, so it records a
                    // dismissal rather than whether to show the hint.
                    this.activity.swipeHintDismissed = true;
                    return;
                }
                return;
            case 3:
                if (this.checkBox.isChecked()) {
                    this.activity.showAnalysisHint = false;
                    return;
                }
                return;
            case 4:
                if (this.checkBox.isChecked()) {
                    this.activity.showEngineHint = false;
                    return;
                }
                return;
            case 5:
                if (this.checkBox.isChecked()) {
                    this.activity.showBookHint = false;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
