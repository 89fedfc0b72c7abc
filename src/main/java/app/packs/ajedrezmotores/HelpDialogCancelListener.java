/*
 * Button handler holding an EnginesMenuClickListener whose onClick is empty, so pressing it runs
 * no code.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class HelpDialogCancelListener implements DialogInterface.OnClickListener {
    final EnginesMenuClickListener parent;

    HelpDialogCancelListener(EnginesMenuClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int id) {
    }
}
