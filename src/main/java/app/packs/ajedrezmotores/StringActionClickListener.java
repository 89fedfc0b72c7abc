package app.packs.ajedrezmotores;

import android.content.DialogInterface;

/**
 * Passes the captured text to access$6800 on button press.
 */
final class StringActionClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final String text;

    StringActionClickListener(PrincipalActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        PrincipalActivity.access$6800(this.activity, this.text);
    }
}
