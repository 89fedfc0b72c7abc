/*
 * Button handler that only dismisses its dialog. The stored activity reference is never used by
 * onClick.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;

    DismissOnClickListener(PrincipalActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
