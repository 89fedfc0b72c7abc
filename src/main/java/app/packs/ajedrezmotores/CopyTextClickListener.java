/*
 * Copies the captured text to the system clipboard on a button press and reports the outcome
 * through showMessage.
 */
package app.packs.ajedrezmotores;

import android.content.DialogInterface;
import android.text.ClipboardManager;

final class CopyTextClickListener implements DialogInterface.OnClickListener {
    final PrincipalActivity activity;
    private final String text;

    CopyTextClickListener(PrincipalActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        try {
            ((ClipboardManager) this.activity.getSystemService("clipboard")).setText(this.text);
            this.activity.showMessage(this.activity.getString(R.string.rec_texto_copiado), true);
        } catch (Exception e) {
            this.activity.showMessage(this.activity.getString(R.string.rec_texto_no_copiado), true);
        }
    }
}
