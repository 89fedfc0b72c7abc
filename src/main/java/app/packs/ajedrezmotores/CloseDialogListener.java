/*
 * Closes the dialog on a button press. The stored activity is kept but not read by onClick.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    CloseDialogListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
