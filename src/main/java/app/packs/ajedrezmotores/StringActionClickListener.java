/*
 * It runs no check of its own before the call. EngineSelectionListener, by contrast, refuses names
 * that match the active engines.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Passes the captured text to removeEngine on button press.
 */
final class StringActionClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final String text;

    StringActionClickListener(PrincipalActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        PrincipalActivity.removeEngine(this.activity, this.text);
    }
}
