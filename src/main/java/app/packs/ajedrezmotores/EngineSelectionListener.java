/*
 * Removes the engine picked from a list unless its name matches one of the three engine names held
 * by the activity. In that case it shows a message and leaves the engine in place.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

final class EngineSelectionListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final CharSequence[] items;

    EngineSelectionListener(PrincipalActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    public final void onClick(DialogInterface dialog, int item) {
        // Prefixing "" turns the CharSequence into a String, so equals can compare it with the
        // String engine names.
        String probar = "" + this.items[item];
        if (probar.equals(this.activity.firstEngineName) || probar.equals(this.activity.secondEngineName) || probar.equals(this.activity.thirdEngineName)) {
            this.activity.showMessage(this.activity.getString(R.string.rec_desactivar_motor), true);
        } else {
            PrincipalActivity.removeEngine(this.activity, "" + this.items[item]);
        }
    }
}
