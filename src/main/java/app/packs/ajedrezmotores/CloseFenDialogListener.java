/*
 * Dialog button handler bound to a PrincipalActivity. Whichever button index arrives, the click
 * ends by dismissing that dialog.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing more.
 */
final class CloseFenDialogListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    CloseFenDialogListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
