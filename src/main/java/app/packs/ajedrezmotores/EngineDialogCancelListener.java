/*
 * Button handler linked to an EnginesMenuClickListener whose onClick runs no code, so a press does
 * nothing of its own.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class EngineDialogCancelListener implements DialogInterface.OnClickListener {
    final EnginesMenuClickListener parent;

    EngineDialogCancelListener(EnginesMenuClickListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int id) {
    }
}
