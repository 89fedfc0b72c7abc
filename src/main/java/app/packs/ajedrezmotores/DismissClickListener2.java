package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing more.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    DismissClickListener2(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
