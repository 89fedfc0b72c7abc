/*
 * Applies a tap in a list dialog of engine names by selecting the name at the tapped index in the
 * array given at construction.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Shows the details of the engine picked from the list.
 */
final class EngineDetailsListener implements DialogInterface.OnClickListener {

    final PrincipalActivity activity;
    private final CharSequence[] engines;

    EngineDetailsListener(final PrincipalActivity activity, final CharSequence[] engines) {
        this.activity   = activity;
        this.engines    = engines;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int index) {
        // The input field is cleared before the selection is applied.
        activity.inputField.setText("");
        // Concatenating with "" turns the CharSequence into a String; index must lie inside the
        // array passed in.
        PrincipalActivity.selectEngine(activity, "" + engines[index]);
    }
}
