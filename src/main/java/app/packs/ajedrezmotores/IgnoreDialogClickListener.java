/*
 * Button handler with an empty onClick. The stored activity reference is not used.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class IgnoreDialogClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    IgnoreDialogClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
