/*
 * Turns off showBookHint when the dialog button is pressed with the box checked. An unchecked box
 * leaves the flag as it was.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CheckBoxFlagListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final CheckBox checkBox;

    CheckBoxFlagListener(PrincipalActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // The box is read at the moment of the press, not when the listener was built.
        if (this.checkBox.isChecked()) {
            this.activity.showBookHint = false;
        }
    }
}
