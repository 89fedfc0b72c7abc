/*
 * Button listener that dismisses the dialog it was built with; the activity is stored but onClick
 * does not use it.
 */
package app.packs.ajedrezmotores;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

    final PrincipalActivity activity;
    private final Dialog dialog;

    DismissDialogListener(final PrincipalActivity activity, final Dialog dialog) {
        this.activity   = activity;
        this.dialog     = dialog;
    }

    @Override
    public final void onClick(final View callingView) {
        dialog.dismiss();
    }
}
